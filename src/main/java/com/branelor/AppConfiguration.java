/*
 * Reads the page list from the JSON asset into a map keyed by page id. The map keeps the file's
 * order, so the first page can serve as the start page. load reads the asset as UTF-8 text and
 * hands it to parse, which builds one PageRequest for each entry.
 */
package com.branelor;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app configuration shipped in assets/app_config.json: its pages, in the file's order.
 */
public class AppConfiguration {

    static final String FILE_NAME = "app_config.json";

    /**
     * A LinkedHashMap keeps insertion order; a repeated id replaces the earlier page's request but
     * keeps the first one's place.
     */
    private final Map<String, PageRequest> pages = new LinkedHashMap<>();

    static AppConfiguration load(Context context) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            return parse(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /** Param values are kept as strings, and arrays as lists of strings. */
    static AppConfiguration parse(String json) throws JSONException {
        AppConfiguration configuration = new AppConfiguration();
        JSONArray pages = new JSONObject(json).getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            Map<String, Object> params = new HashMap<>();
            JSONObject jsonParams = page.optJSONObject("params");
            if (jsonParams != null) {
                for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray array = jsonParams.optJSONArray(key);
                    // Any value that is not an array, numbers and booleans included, is stored in
                    // its string form; e.g. 3 is stored as "3".
                    if (array == null) {
                        params.put(key, jsonParams.getString(key));
                    } else {
                        List<String> values = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            values.add(array.getString(j));
                        }
                        params.put(key, values);
                    }
                }
            }
            // id, type and module are required, and a missing one throws JSONException, which
            // fails the whole load; a page without params gets an empty map.
            String id = page.getString("id");
            configuration.pages.put(id, new PageRequest(id, page.getString("type"), page.getString("module"), params));
        }
        return configuration;
    }

    public Map<String, PageRequest> getPages() {
        return pages;
    }
}
