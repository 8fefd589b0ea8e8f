/*
 * Checks the date-time picker activity under Robolectric. It shows a date dialog, then a time
 * dialog, and returns the combined moment as a millisecond extra. One test sets both dialogs and
 * confirms, expecting RESULT_OK with the chosen time; the other cancels the first dialog and
 * expects RESULT_CANCELED. Both expect the activity to be finishing.
 */
package com.evernote.ui.datetimepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerActivityTest {

    @Test
    public void returnsTheChosenDateAndTime() {
        Calendar start = Calendar.getInstance();
        start.set(2030, Calendar.MARCH, 4, 9, 30, 0);
        // Milliseconds are zeroed so the passed start time is an exact second.
        start.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent().putExtra("EXTRA_DATE", start.getTimeInMillis());
        Activity activity = Robolectric.buildActivity(DateTimePickerActivity.class, intent).setup().get();

        // The date dialog is the one shown during setup.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.MAY, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm click posted, which brings up the time dialog read next.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Built in the same default zone as the activity's calendar: 6 May 2030, 18:45:00.000
        // local. Milliseconds are zeroed because Calendar.getInstance keeps the current ones.
        Calendar expected = Calendar.getInstance();
        expected.set(2030, Calendar.MAY, 6, 18, 45, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The fallback of 0 cannot equal the expected time, so a missing extra fails.
        assertEquals(expected.getTimeInMillis(),
                shadowOf(activity).getResultIntent().getLongExtra("EXTRA_RESULT_DATE", 0L));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backingOutCancels() {
        // Started with no EXTRA_DATE at all.
        Activity activity = Robolectric.buildActivity(DateTimePickerActivity.class, new Intent()).setup().get();
        // Cancelling, as the back key does, rather than pressing a dialog button.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
