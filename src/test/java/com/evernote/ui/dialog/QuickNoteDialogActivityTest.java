/*
 * Follows a widget quick-note tap end to end. The widget intent is built from widget settings and
 * resolved through the package manager to the quick note dialog activity, which is then built from
 * it. The test fills in the title and message and presses save. It polls the main looper until the
 * dialog finishes, then counts the matching rows in the account's notes table.
 */
package com.evernote.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.evernote.util.WidgetUtils;
import com.evernote.widget.WidgetSettingsValues;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A widget's quick note button opens the quick note dialog, whose save writes a new note. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteDialogActivityTest {

    /**
     * Resets the locator's component so the account signed in below is the current one.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aQuickNoteTypedInTheWidgetsDialogIsSavedAsANote() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6211);
        account.getSessionInfo().setDefaultNotebookGuid("nb-q1");
        Application app = RuntimeEnvironment.getApplication();
        // The settings name the same account id used for signIn, tying the intent to this account.
        Intent tap = WidgetUtils.createWidgetIntent(0, new WidgetSettingsValues(app, 6211, 0, 12));
        // Resolving checks that the manifest sends the widget intent to the quick note dialog.
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(QuickNoteDialogActivity.class.getName(), target.activityInfo.name);

        QuickNoteDialogActivity dialog = Robolectric.buildActivity(QuickNoteDialogActivity.class,
                tap.setClassName(app, target.activityInfo.name)).setup().get();
        ((EditText) dialog.findViewById(R.id.title)).setText("Groceries");
        ((EditText) dialog.findViewById(R.id.message)).setText("milk and bread");
        dialog.findViewById(R.id.positiveButton).performClick();

        // the note is written on a worker thread, then the dialog closes
        for (int i = 0; i < 600 && !dialog.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dialog.isFinishing());
        // Any toast at all fails here, since the latest toast text is null only when none was
        // shown.
        assertNull("no failure toast", ShadowToast.getTextOfLatestToast());
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM notes WHERE title=?", new String[] {"Groceries"})) {
            assertTrue(c.moveToFirst());
            // Exactly one row: a lost save or a doubled one both fail.
            assertEquals(1, c.getInt(0));
        }
    }
}
