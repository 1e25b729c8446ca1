/*
 * Shows an alert with only an OK button, built from string resource ids. A null activity makes the
 * call do nothing.
 */
package com.branelor.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    public static void showAlert(Activity activity, int titleId, int messageId) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
