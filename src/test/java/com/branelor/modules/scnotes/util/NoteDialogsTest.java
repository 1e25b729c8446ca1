/*
 * Tests the notes module's message dialog fragment, shown in the launcher with the
 * permission-denied text. The helper shows it and idles the main looper so the AlertDialog exists
 * before a test reads it. One test checks the formatted message and OK label, then that OK with
 * finish set toasts the message and finishes the activity; the other checks that OK without finish
 * does neither.
 */
package com.branelor.modules.scnotes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.branelor.LauncherActivity;
import com.branelor.Pages;
import com.branelor.modules.scnotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteDialogsTest {

    private static AlertDialog show(LauncherActivity activity, boolean finish) {
        NoteDialogs.MessageDialogFragment.newInstance(finish, R.string.cameracover_permission_denied)
                .show(activity.getSupportFragmentManager(), "message");
        // The fragment transaction from show() is not run at once; idling the main looper runs it
        // so the dialog exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void okWithFinishSetToastsTheMessageAndFinishes() {
        LauncherActivity activity = Pages.open("tab1.html").get();
        AlertDialog dialog = show(activity, true);
        // The expected text fills the resource's format with the app name, matching what the
        // dialog is expected to show.
        String message = String.format(activity.getString(R.string.cameracover_permission_denied), activity.getString(R.string.app_name));
        assertEquals(message, shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.scnotes_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that anything the click posts to the main looper runs before the toast and
        // finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutFinishDismissingKeepsTheActivity() {
        LauncherActivity activity = Pages.open("tab1.html").get();
        show(activity, false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
