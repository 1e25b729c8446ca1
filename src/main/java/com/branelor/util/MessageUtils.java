/*
 * Shows a long toast from a string resource id, and does nothing when the activity is null.
 */
package com.branelor.util;

import android.app.Activity;
import android.widget.Toast;

public class MessageUtils {

    public static void showMessage(Activity activity, int messageId) {
        if (activity != null) {
            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
        }
    }
}
