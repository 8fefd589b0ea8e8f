/*
 * Keeps the pick in one Calendar that each step writes into. onCreate seeds it from the intent or
 * the saved state. The date dialog then sets year, month and day and opens the time dialog, which
 * sets hour and minute and returns the result. Both dialogs close the screen on cancel through one
 * shared listener.
 */
package com.evernote.ui.datetimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Picks a reminder date and time: a date dialog, then a time dialog, starting from EXTRA_DATE
 * (milliseconds; now when absent or 0). The choice comes back as EXTRA_RESULT_DATE with RESULT_OK;
 * backing out of either dialog returns RESULT_CANCELED.
 */
public class DateTimePickerActivity extends AppCompatActivity {

    /**
     * Holds the current time until it is seeded; its value carries the picked date over into the
     * time dialog.
     */
    private final Calendar chosen = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long start = getIntent() == null ? 0L : getIntent().getLongExtra("EXTRA_DATE", 0L);
        if (start > 0L) {
            chosen.setTimeInMillis(start);
        }
        // Zeroed because the dialogs never set seconds or milliseconds: a start of 10:15:42.500
        // with 11:30 picked returns 11:30:00.000 on the chosen date.
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        if (savedInstanceState != null) {
            // A value saved before recreation replaces the seed; the sequence then starts again at
            // the date dialog.
            chosen.setTimeInMillis(savedInstanceState.getLong("SI_CHOSEN", chosen.getTimeInMillis()));
        }
        showDatePicker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SI_CHOSEN", chosen.getTimeInMillis());
    }

    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields change, so the hour and minute stay those of the seed until
                // the time dialog sets them.
                chosen.set(year, month, dayOfMonth);
                showTimePicker();
            }
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(new CancelListener());
        dialog.show();
    }

    private void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                chosen.set(Calendar.MINUTE, minute);
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", chosen.getTimeInMillis()));
                finish();
            }
        }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
        dialog.setOnCancelListener(new CancelListener());
        dialog.show();
    }

    private class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
