/*
 * Process-wide holder of a single Volley request queue. getInstance creates the singleton lazily,
 * and init must run before any addToRequestQueue call; later init calls keep the first queue.
 */
package com.branelor.modules.scbooking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The booking screens' one Volley queue, made with the application context at the first init.
 */
public class RequestManager {

    private static RequestManager instance;

    private RequestQueue requestQueue;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the activity
            // that first called init.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // requestQueue is still null here if init has never been called.
        requestQueue.add(request);
    }
}
