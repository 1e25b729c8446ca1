/*
 * Parses a device's booked entries from JSON and can pick out the entries of one calendar day. The
 * public constructor reads the whole list, and filterByDay returns a new list that holds the same
 * Entry objects.
 */
package com.branelor.modules.scbooking.BookingIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A device's entries (its booked services), from the server's answer {"entries": [...]}.
 */
public class EntryList {

    public static class Details {
        /** In BookingHelper.DATE_FORMAT. */
        public String date;
    }

    public static class Entry {
        public String title;
        public Details details = new Details();
    }

    public final List<Entry> items = new ArrayList<>();

    /**
     * Used only by filterByDay, to start an empty list.
     */
    private EntryList() {
    }

    public EntryList(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("entries");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Entry entry = new Entry();
            entry.title = item.optString("title");
            // Each entry needs a details object with a date; a missing one throws and fails the
            // whole list, while a missing title becomes an empty string.
            entry.details.date = item.getJSONObject("details").getString("date");
            items.add(entry);
        }
    }

    public int size() {
        return items.size();
    }

    public Entry getEntry(int index) {
        return items.get(index);
    }

    /** The entries of one day; the month is zero-based, as Calendar's. Unreadable dates match no day. */
    public EntryList filterByDay(int day, int month, int year) {
        EntryList result = new EntryList();
        // The date is read in the default time zone and compared field by field; e.g. day 5, month
        // 2 matches an entry on the fifth of March of that year.
        Calendar calendar = Calendar.getInstance();
        for (Entry entry : items) {
            try {
                calendar.setTime(BookingHelper.DATE_FORMAT.parse(entry.details.date));
            } catch (ParseException e) {
                continue;
            }
            if (calendar.get(Calendar.DAY_OF_MONTH) == day && calendar.get(Calendar.MONTH) == month
                    && calendar.get(Calendar.YEAR) == year) {
                result.items.add(entry);
            }
        }
        return result;
    }
}
