/*
 * Walks the default notebook setup from start to finish. The test puts a signed-in account into
 * the intent and taps the notebook row, which starts the picker. It feeds a picked guid and title
 * back as the picker's result, then taps next. It checks that the guid became both default
 * notebook ids and that the success line names the title. Tapping done must return the guid with
 * RESULT_OK and finish the screen.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preferred notebook setup, opened as the clipper opens it when no notebook was chosen yet. */
@RunWith(RobolectricTestRunner.class)
public class DefaultBusinessNotebookActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void thePickedNotebookBecomesTheDefaultAndIsHandedBack() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4123);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultBusinessNotebookActivity.class);
        // The screen reads its account from the intent, so the account is put in before the
        // activity is built.
        AppLocator.accountManager().putAccountInIntent(intent, account);
        DefaultBusinessNotebookActivity screen = Robolectric.buildActivity(DefaultBusinessNotebookActivity.class, intent).setup().get();

        screen.findViewById(R.id.notebook).performClick();
        // The shadow removes this started intent from its queue, so a later call would return the
        // next intent, not this one.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotebookPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("EXTRA_PICK_DEFAULT_BIZ_NB", false));
        // Delivers the result to the screen as onActivityResult would for the picker's request.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_NB_GUID", "nb-7").putExtra("EXTRA_NB_TITLE", "Team"));

        screen.findViewById(R.id.next_button).performClick();
        assertEquals("nb-7", account.getSessionInfo().getDefaultNotebookGuid());
        assertEquals("nb-7", account.getSessionInfo().getDefaultBusinessNotebookGuid());
        // The success string resource has a placeholder, filled here with the picked notebook's
        // title.
        assertEquals(String.format(screen.getString(R.string.preferred_business_nb_choose_done), "Team"),
                ((TextView) screen.findViewById(R.id.success_title)).getText().toString());

        screen.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("nb-7", shadowOf(screen).getResultIntent().getStringExtra("EXTRA_NB_GUID"));
        assertTrue(screen.isFinishing());
    }
}
