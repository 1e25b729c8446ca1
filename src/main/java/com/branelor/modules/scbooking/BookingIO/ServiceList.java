/*
 * Parses the services answer into BookingService objects in the server's order and hands them out
 * by index.
 */
package com.branelor.modules.scbooking.BookingIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of a booking, from the server's answer {"services": [...]}.
 */
public class ServiceList {

    private final List<BookingService> services = new ArrayList<>();

    public ServiceList(String json) throws JSONException {
        // A missing services array, or an element that is not an object, throws JSONException, so
        // no partial list is built.
        JSONArray array = new JSONObject(json).getJSONArray("services");
        for (int i = 0; i < array.length(); i++) {
            services.add(new BookingService(array.getJSONObject(i)));
        }
    }

    public int size() {
        return services.size();
    }

    public int getCount() {
        return services.size();
    }

    public BookingService getService(int index) {
        return services.get(index);
    }
}
