/*
 * Shows a date picker that starts on today and blocks earlier days, then sends the chosen day to
 * the target fragment. The caller must set a target fragment and request code. The result arrives
 * through the target's onActivityResult with RESULT_OK and a "date" extra in day/month/year form.
 */
package com.branelor.modules.order.indiapay.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "DatePickerFragment";

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The minimum is the current moment from the same Calendar, so days before today cannot be
        // picked.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced; the time of day stays the current one, and the
        // date-only format drops it.
        calendar.set(year, month, dayOfMonth);
        try {
            // Picking day 5 with month index 2 gives "05/03/" followed by the four-digit year.
            String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
            Intent intent = new Intent();
            intent.putExtra("date", date);
            // If this throws, including with no target fragment, the error is swallowed and no
            // result is delivered.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } catch (Exception unused) {
        }
    }
}
