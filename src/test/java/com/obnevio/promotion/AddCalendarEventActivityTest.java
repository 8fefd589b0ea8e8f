/*
 * Checks that AddCalendarEventActivity, started from its own createIntent, at once starts an
 * insert on the calendar events URI and finishes itself.
 */
package com.obnevio.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The add-calendar-event promotion link opens the calendar's new-event screen. */
@RunWith(RobolectricTestRunner.class)
public class AddCalendarEventActivityTest {

    @Test
    public void opensTheCalendarNewEventScreenAndCloses() {
        Intent start = AddCalendarEventActivity.createIntent(RuntimeEnvironment.getApplication());
        AddCalendarEventActivity activity = Robolectric.buildActivity(AddCalendarEventActivity.class, start).setup().get();
        // The first start after setup is the calendar's new-event screen; isFinishing then shows
        // the activity has called finish.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, next.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, next.getData());
        assertTrue(activity.isFinishing());
    }
}
