// Stand-in for the date picker of com.android.datetimepicker, which no registry serves: a framework
// DialogFragment that shows Android's own DatePickerDialog and reports through this library's
// listener.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Picks a date; the month is zero-based both ways, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * Told the picked date (month zero-based).
     */
    public interface OnDateSetListener {

        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callBack;

    private int year;

    private int monthOfYear;

    private int dayOfMonth;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        final DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                callBack.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
            }
        }, year, monthOfYear, dayOfMonth);
    }
}
