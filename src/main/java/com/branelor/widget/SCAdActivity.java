/*
 * Base activity for module screens. After setting a layout that has a view with id toolbar, a
 * subclass calls setupToolbar so that toolbar becomes the action bar. A layout without one keeps
 * the default action bar.
 */
package com.branelor.widget;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.branelor.R;

/**
 * Base of the modules' own activities: the layout's toolbar as the action bar, and the ad banner.
 */
public class SCAdActivity extends AppCompatActivity {

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** Stand-in: the ad network is not rebuilt here, so no ad is shown. */
    protected void setupAds() {
    }
}
