/*
 * Gives page fragments a visibility hook tied to resume and pause, and sets the activity's title
 * while the fragment is attached.
 */
package com.branelor;

import android.support.v4.app.Fragment;

/**
 * Base of every page fragment: sets the screen's title and tells the page when it is shown and hidden.
 */
public class BaseFragment extends Fragment {

    public void setTitle(int titleId) {
        if (getActivity() != null) {
            getActivity().setTitle(titleId);
        }
    }

    public void onUserVisibilityChanged(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onUserVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, so the page hears that it is hidden while it is still
        // resumed.
        onUserVisibilityChanged(false);
        super.onPause();
    }
}
