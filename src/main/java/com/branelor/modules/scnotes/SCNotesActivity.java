/*
 * Hands back presses to a single listener while one is set, skipping the system's default
 * handling. With no listener, normal back behaviour runs.
 */
package com.branelor.modules.scnotes;

import android.support.v7.app.AppCompatActivity;

/**
 * The notes activity, as far as its fragments reach it: a fragment sets a listener (through
 * NoteViewUtils.dispatchToActivity), which then gets the activity's back presses.
 */
public class SCNotesActivity extends AppCompatActivity {

    public interface Listener {
        void onBackPressed();
    }

    private Listener listener;

    /**
     * A new listener replaces the old one, and null restores the default back handling.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
