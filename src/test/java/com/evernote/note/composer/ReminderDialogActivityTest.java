/*
 * Opens the reminder dialog the way the create-note buttons' reminder entry does.
 * QuickNoteLauncher.prepareIntent with REMINDER must target ReminderDialogActivity, and the
 * account is put into that intent before the screen is built. The test then checks three things:
 * OK stays disabled until a title is typed, the date picker button starts DateTimePickerActivity,
 * and a picker result sent with request code 1 ends up in reminderDate.
 */
package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.QuickNoteLauncher;

/** The quick reminder that the create-note buttons' reminder entry opens. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDialogActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aTitleEnablesOkAndTheDatePickerSetsTheReminderDate() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4311);
        Intent start = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                QuickNoteSkittle.REMINDER, false, null, null);
        assertEquals(ReminderDialogActivity.class.getName(), start.getComponent().getClassName());
        AppLocator.accountManager().putAccountToIntent(start, account);
        ReminderDialogActivity activity = Robolectric.buildActivity(ReminderDialogActivity.class, start).setup().get();
        // Idling runs whatever the screen posted during setup before the button's state is read.
        shadowOf(Looper.getMainLooper()).idle();

        Button ok = activity.findViewById(R.id.reminder_ok);
        assertFalse(ok.isEnabled());
        ((EditText) activity.findViewById(R.id.reminder_title)).setText("Call the bank");
        // setText notifies the field's text watchers synchronously, so OK is enabled without
        // idling the looper.
        assertTrue(ok.isEnabled());

        activity.findViewById(R.id.reminder_date_picker).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(DateTimePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is not actually run; its result, including the chosen date, is delivered
        // straight to onActivityResult.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", 1_900_000_000_000L));
        assertEquals(1_900_000_000_000L, activity.reminderDate);
    }
}
