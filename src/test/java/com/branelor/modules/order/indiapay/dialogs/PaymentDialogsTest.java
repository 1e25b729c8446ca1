/*
 * Robolectric tests for two payment dialogs shown over the launcher page: a message dialog and a
 * date picker. Each test shows its dialog through the activity's support fragment manager. It then
 * drains the main looper so the dialog is actually created, and reads it back with
 * ShadowDialog.getLatestDialog. The date test sets ResultFragment as the picker's target fragment,
 * so the picked date can be read from the captured onActivityResult arguments.
 */
package com.branelor.modules.order.indiapay.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.branelor.LauncherActivity;
import com.branelor.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogsTest {

    /**
     * Keeps the arguments of the last onActivityResult call. Until the picker reports, the fields
     * stay 0 and null.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Runs every task queued on the main looper. show() commits its fragment transaction later, so
     * without this the dialog would not exist yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogShowsRemovesTheInitFragmentAndBackFinishes() {
        LauncherActivity activity = Pages.open("tab1.html").get();
        // Adds an empty fragment under this tag so the test can check that showing the message
        // dialog removes it. commitNow puts it in place before show is called.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "TAG_INIT_TRANSACTION").commitNow();
        MessageDialogFragment fragment = MessageDialogFragment.newInstance("Payment", "Payment received");
        fragment.show(activity.getSupportFragmentManager(), "message");
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_INIT_TRANSACTION"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Payment received", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // The positive button only dismisses the dialog and keeps the activity running, whereas
        // the back key on a second dialog finishes the host activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        MessageDialogFragment.newInstance("Payment", "Failed").show(activity.getSupportFragmentManager(), "again");
        idle();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedDateReachesTheTargetFromTodayOn() {
        LauncherActivity activity = Pages.open("tab1.html").get();
        ResultFragment target = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        DatePickerFragment picker = new DatePickerFragment();
        // Request code 7 must come back unchanged to the target.
        picker.setTargetFragment(target, 7);
        // Taken before show so the picker's minimum date can be bounded: at most a second before
        // this time, and not after the assertion's own current time.
        long before = System.currentTimeMillis();
        picker.show(activity.getSupportFragmentManager(), DatePickerFragment.TAG);
        idle();

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long minDate = dialog.getDatePicker().getMinDate();
        assertTrue(minDate >= before - 1000 && minDate <= System.currentTimeMillis());
        // updateDate counts months from 0, so 0 is January. Picking 5 January 2030 must therefore
        // reach the target as "05/01/2030", in day/month/year order with two-digit day and month.
        dialog.updateDate(2030, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(7, target.requestCode);
        assertEquals(Activity.RESULT_OK, target.resultCode);
        assertEquals("05/01/2030", target.data.getStringExtra("date"));
    }
}
