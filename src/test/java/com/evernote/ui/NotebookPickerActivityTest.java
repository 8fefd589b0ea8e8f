/*
 * Checks the notebook picker end to end, opened the way the settings reach it. A signed-in account
 * gets two notebooks, the settings' notebooks page is opened, and its default notebook row is
 * clicked. The intent that click starts is then handed to a new picker screen. The picker's list
 * dialog is read and tapped, and the screen's result is checked for the tapped notebook's guid and
 * title.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The notebook picker lists the account's notebooks by name and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class NotebookPickerActivityTest {

    @Before
    public void freshComponent() {
        // Resets the component AppLocator hands out before each test, so an earlier test's
        // component is not reused.
        AppLocator.resetComponent();
    }

    @Test
    public void listsTheNotebooksAndReturnsTheOneTapped() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4791);
        String work = account.getNotebookUtil().createUniqueNotebook("Work", false).guid;
        account.getNotebookUtil().createUniqueNotebook("Art", false);

        // opened as the settings' default notebook row opens it
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotebooksPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(settings, account);
        EvernotePreferenceActivity prefs = Robolectric.buildActivity(EvernotePreferenceActivity.class, settings).setup().get();
        // The page shown is the first fragment of the settings screen's fragment manager, the one
        // named by EXTRA_SHOW_FRAGMENT.
        NotebooksPreferenceFragment page = (NotebooksPreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
        Preference row = page.findPreference("DEFAULT_PERSONAL_NOTEBOOK");
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        // The picker is built from exactly this intent, so the extras the row sends are part of
        // what is tested.
        Intent open = shadowOf(prefs).getNextStartedActivity();

        NotebookPickerActivity picker = Robolectric.buildActivity(NotebookPickerActivity.class, open).setup().get();
        // The picker shows its notebooks as the list of its latest dialog.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Art comes first although it was made after Work, so position 1 below is Work.
        assertEquals("Art", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(1);

        // A tapped row finishes the picker with RESULT_OK and the tapped notebook's guid and title
        // as extras.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(work, result.getStringExtra("EXTRA_NB_GUID"));
        assertEquals("Work", result.getStringExtra("EXTRA_NB_TITLE"));
    }
}
