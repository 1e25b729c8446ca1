/*
 * Starts the app by setting up its folders and loading the page configuration, then puts page
 * fragments into an activity's page container. onCreate must finish before any page is opened,
 * because showFragment, the launcher and the modules all read the static configuration and the
 * AppContext that it sets up. A page opened from another page goes on the back stack, while the
 * launcher's first page does not.
 */
package com.branelor;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * The application: loads the configuration and the resources folder, and shows pages' fragments.
 */
public class App extends Application {

    public static AppConfiguration configuration;
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A failure in either step stops the app at start, rather than leaving the configuration
        // null for later callers.
        try {
            AppContext.init(this);
            configuration = AppConfiguration.load(this);
        } catch (Exception e) {
            throw new IllegalStateException("app configuration", e);
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /** Shows the page's fragment in the activity of the page that opens it, on the back stack. */
    public static void openFragment(FragmentInfo info, Fragment from) {
        showFragment(from.getActivity(), info, true);
    }

    static void showFragment(FragmentActivity activity, FragmentInfo info, boolean addToBackStack) {
        Fragment fragment = Fragment.instantiate(activity, info.getFragmentClassName(), info.getArgs());
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
