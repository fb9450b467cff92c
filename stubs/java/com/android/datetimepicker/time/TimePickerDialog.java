// Stand-in for the time picker of com.android.datetimepicker, which no registry serves: a framework
// DialogFragment that shows Android's own TimePickerDialog and reports through this library's
// listener.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * Picks a time of day.
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * Told the picked time; the view is null here (Android's picker is not a RadialPickerLayout).
     */
    public interface OnTimeSetListener {

        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;

    private int hourOfDay;

    private int minute;

    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        final TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                callback.onTimeSet(null, hourOfDay, minute);
            }
        }, hourOfDay, minute, is24HourMode);
    }
}
