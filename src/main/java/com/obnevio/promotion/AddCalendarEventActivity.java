/*
 * Acts as a trampoline with no layout: onCreate fires the insert intent for the calendar's events
 * table and finishes in the same call, so this screen does not stay behind the calendar app.
 */
package com.obnevio.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.obnevio.voicenote.R;

/**
 * Target of the promotion link evervoicenote://addCalendarEvent: hands the user to the calendar
 * app's new-event screen and closes.
 */
public class AddCalendarEventActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AddCalendarEventActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
