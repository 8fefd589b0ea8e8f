/*
 * Covers three parts of TestPreferenceActivity for a signed-in account. The override entry opens a
 * scope list and then a name-and-value dialog, whose integer option stores the value as an int in
 * the chosen prefs. The forced workspaces switch, when turned off, empties both workspace tables.
 * The toolbar search filters which preferences can be found. Waits go through idleUntil, which
 * polls like the loops in the other tests.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The test screen: its "override a preference" entry writes a typed value into the prefs chosen,
 * turning forced workspaces off empties the workspace tables, and its menu's search filters it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestPreferenceActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void overrideEntryWritesTheTypedValueIntoTheAccountsPrefs() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4811);
        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        Preference entry = activity.findPreference("override_arbitrary_pref");
        // Clicking the entry opens the first dialog, the list of scopes, which becomes the latest
        // dialog.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);

        ListView scopes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The value must land in the account's prefs and not the default prefs, which the last
        // assertion checks.
        scopes.performItemClick(scopes.getAdapter().getView(1, null, scopes), 1, 1); // accountInfo
        AlertDialog values = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) values.findViewById(R.id.preference_name)).setText("qa_note_limit");
        ((EditText) values.findViewById(R.id.preference_value)).setText("14");
        // Choosing integer makes "14" be stored as the int 14, which getInt reads back; -1 is only
        // the default that would reveal a missing key.
        values.findViewById(R.id.integer).performClick();
        values.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands its button click on through its handler

        assertEquals(14, account.getSessionInfo().getAccountPreferences().getInt("qa_note_limit", -1));
        assertFalse(Prefs.getDefaultPrefs().contains("qa_note_limit"));
    }

    @Test
    public void turningForcedWorkspacesOffDeletesTheAccountsWorkspaces() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4812);
        // One workspace and its link to a notebook are written straight into the account's
        // database; these are the two tables the switch must empty.
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("guid", "ws-1");
        row.put("name", "Trip");
        row.put("backing_notebook_guid", "nb-1");
        row.put("usn", 1);
        db.insertOrThrow("workspaces", null, row);
        ContentValues link = new ContentValues();
        link.put("workspace_guid", "ws-1");
        link.put("notebook_guid", "nb-1");
        db.insertOrThrow("workspaces_to_notebook", null, link);
        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        CheckBoxPreference entry = (CheckBoxPreference) activity.findPreference("FORCE_ENABLE_WORKSPACES");
        // Ticked directly, so that the item click below toggles it off.
        entry.setChecked(true);

        ListView list = activity.getListView();
        // Finds the entry's position by identity in the list adapter and clicks it there, so the
        // preference goes through its normal click path.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == entry) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // the change is handled 200 ms later, from a thread of its own, on the main thread
        idleUntil(() -> DatabaseUtils.queryNumEntries(db, "workspaces_to_notebook") == 0);

        assertFalse(entry.isChecked());
        // Both tables must be empty, not only the link table the wait watched.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "workspaces"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "workspaces_to_notebook"));
    }

    @Test
    public void theMenusSearchShowsOnlyTheMatchingEntries() {
        AccountInfoPreferenceFragmentTest.signIn(4813);
        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the toolbar builds its menu from a posted call
        SearchView search = (SearchView) activity.mToolBar.getMenu().findItem(R.id.search).getActionView();

        // With submit false the query only filters. The lookups check that "export" keeps
        // export_database and drops unrelated entries.
        search.setQuery("export", false);

        assertNotNull(activity.findPreference("export_database"));
        assertNull(activity.findPreference("note_picker"));
        assertNull(activity.findPreference("USE_STAGE_OEM_ENVIRONMENT"));
        // Clearing the query brings the filtered entries back.
        search.setQuery("", false);
        assertNotNull(activity.findPreference("note_picker"));
    }

    /**
     * Shared wait: up to 1500 rounds, each sleeping 20 ms and then running queued main-looper
     * tasks, about 30 seconds in all. It returns silently on a timeout, so the assertions after it
     * report the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
