/*
 * Dialog fragment showing a date picker that opens on today's date. It passes the chosen date to a
 * registered listener as a day/month/year string, together with a caller-set process id, so one
 * listener can serve several date fields.
 */
package com.welmevan.ubsService.component;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragmentv4 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private IDatePickerListener listener = null;
    private int processId = 0;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void setListener(IDatePickerListener listener) {
        this.listener = listener;
    }
    public void setProcessId(int processId) {
        this.processId = processId;
    }
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is zero-based, so day 5, month 0, year Y becomes "5/1/Y"; no part is
        // zero-padded.
        String dateStr = day + "/" + (month + 1) + "/" + year;
        // With no listener set, the selection is dropped.
        if (listener != null)
            listener.setDate(dateStr, processId);
    }

    public interface IDatePickerListener {
        void setDate(String date, int processId);
    }
}
