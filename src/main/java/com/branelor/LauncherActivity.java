/*
 * Hosts the page container and shows the start page in it when the activity is first created.
 */
package com.branelor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The start: opens the page named by the PAGE_ID extra, else the configuration's first page.
 */
public class LauncherActivity extends AppCompatActivity {

    public static final String EXTRA_PAGE_ID = "PAGE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        setSupportActionBar(findViewById(R.id.toolbar));
        // On recreation the fragment manager restores the fragment already shown, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            String pageId = getIntent().getStringExtra(EXTRA_PAGE_ID);
            if (pageId == null) {
                // The first key of the ordered map is the first page in the configuration file;
                // with no pages at all, next() throws.
                pageId = App.configuration.getPages().keySet().iterator().next();
            }
            FragmentInfo info = AppContext.getInstance().getPageFragmentInfo(pageId);
            if (info != null) {
                App.showFragment(this, info, false);
            }
        }
    }
}
