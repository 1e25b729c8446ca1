/*
 * Builds GET addresses for the booking server: its base address, then ?action= with the action's
 * name, then the action's own query parameters.
 */
package com.branelor.modules.scbooking.BookingIO;

import android.net.Uri;

import java.util.Map;

/**
 * Addresses of the booking server's actions. The server's address is the setting "booking.server"
 * (a system property), by default the booking server on this machine.
 */
public class ServiceUrls {

    public static final String SERVER_SETTING = "booking.server";
    static final String DEFAULT_SERVER = "http://127.0.0.1:8765/booking";

    public enum Action {
        GET_ENTRIES_FOR_DEVICE("get_entries_for_device"),
        GET_SERVICES("get_services");

        final String name;

        Action(String name) {
            this.name = name;
        }
    }

    private static String actionUrl(Action action) {
        // The property is read on every call, so a change takes effect for the next address built.
        return System.getProperty(SERVER_SETTING, DEFAULT_SERVER) + "?action=" + action.name;
    }

    /** The format holds the query's further parameters, e.g. "&id=%s"; each argument is URL-encoded. */
    public static String buildFormattedUrl(Action action, String format, Object... args) {
        Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument becomes text through String.valueOf, so null becomes "null", and is
            // then percent-encoded; e.g. "a b&c" becomes a%20b%26c.
            encoded[i] = Uri.encode(String.valueOf(args[i]));
        }
        return actionUrl(action) + String.format(format, encoded);
    }

    public static String buildUrl(Action action, Map<String, String> params) {
        StringBuilder url = new StringBuilder(actionUrl(action));
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Keys and values are both encoded, and the pairs follow the map's own iteration
            // order.
            url.append('&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        return url.toString();
    }
}
