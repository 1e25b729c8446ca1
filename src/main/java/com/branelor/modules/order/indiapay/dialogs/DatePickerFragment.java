package com.branelor.modules.order.indiapay.dialogs;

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
    public static final String TAG = "c";

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Calendar instance = Calendar.getInstance();
        // Fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH.
        int year = instance.get(1);
        int month = instance.get(2);
        int day = instance.get(5);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The minimum is the current time, so earlier days cannot be picked but today can.
        datePickerDialog.getDatePicker().setMinDate(instance.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar instance = Calendar.getInstance();
        // The picker month is zero-based, like Calendar's, so it is passed unchanged.
        instance.set(year, month, dayOfMonth);
        try {
            String format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(instance.getTime());
            Intent intent = new Intent();
            intent.putExtra("date", format);
            // -1 is RESULT_OK. If this throws, including with no target fragment, the error is
            // swallowed and no result is delivered.
            getTargetFragment().onActivityResult(getTargetRequestCode(), -1, intent);
        } catch (Exception unused) {
        }
    }
}
