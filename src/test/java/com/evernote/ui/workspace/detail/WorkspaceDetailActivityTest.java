/*
 * Exercises the space screen that a space link opens. openSpace writes a space ws-7 backed by
 * notebook nb-7 into the account's database, builds the activity from the fragment's createIntent
 * and idles the main looper. Each test then drives one part of the screen and polls, by sleeping
 * and idling, for work that finishes on other threads. The tests cover the members entry, the
 * new-note menu and its handling of back, the new-notebook option that creates a business notebook
 * linked to the space, and the dashboard web tab.
 */
package com.evernote.ui.workspace.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.tag.TagHolder;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.workspace.members.WorkspaceMembersActivity;
import com.evernote.util.AppLocator;
import com.obnevio.common.views.CreateNoteView;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The space screen that a space link opens: its members entry, its new note and its new notebook in the space, its dashboard tab. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceDetailActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theMembersEntryOpensTheSpacesMembers() throws Exception {
        WorkspaceDetailActivity activity = openSpace(AccountInfoPreferenceFragmentTest.signIn(4317));

        activity.findViewById(R.id.members).performClick();
        Intent next = null;
        // Polls the application's started-activity queue for up to 1500 rounds of 20 ms, about 30
        // s of real time. The members intent must name ws-7.
        for (int i = 0; i < 1500 && next == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WorkspaceMembersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ws-7", next.getStringExtra("EXTRA_WORKSPACE_GUID"));
    }

    @Test
    public void theNewNoteMenuStartsANoteInTheSpacesNotebook() throws Exception {
        WorkspaceDetailActivity activity = openSpace(AccountInfoPreferenceFragmentTest.signIn(7133));
        TagHolder.resetTag(); // no notebook picked on another screen
        WorkspaceDetailFragment detail = null;
        // The detail page is a child fragment of the main fragment; the loop keeps the last
        // WorkspaceDetailFragment it finds.
        for (Fragment page : activity.getMainFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof WorkspaceDetailFragment) {
                detail = (WorkspaceDetailFragment) page;
            }
        }
        // Waits until the fragment has loaded the space's notebook guid, which reads as empty
        // until then. The note intent below is expected to carry it as nb-7.
        for (int i = 0; i < 1500 && detail.getNotebookGuid().isEmpty(); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the new-note button opens its menu of note types; the first is a text note
        View createNote = openNewNoteMenu(activity);
        RecyclerView types = createNote.findViewById(R.id.recycler_view);
        // The RecyclerView is measured and laid out by hand at 1080 by 1920 pixels because it
        // creates no view holders until layout runs. Without this step,
        // findViewHolderForAdapterPosition would return null.
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 1920);
        View text = types.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.quick_note_skittle_text), ((TextView) text.findViewById(R.id.title)).getText().toString());
        text.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tap must start a new note aimed at the space's backing notebook rather than at a
        // notebook picked elsewhere.
        Intent note = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("nb-7", note.getStringExtra("NOTEBOOK_GUID"));
    }

    @Test
    public void backClosesTheNewNoteMenuAndStaysOnTheSpace() throws Exception {
        WorkspaceDetailActivity activity = openSpace(AccountInfoPreferenceFragmentTest.signIn(7138));
        CreateNoteView createNote = openNewNoteMenu(activity);
        assertTrue(createNote.isMenuVisible());

        // Back is sent as a full down and up pair, because the activity acts on the back key when
        // it is released, not when it is pressed.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The open menu takes the back press, so the menu closes and the activity does not finish.
        assertFalse(createNote.isMenuVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNewNotebookEntryMakesABusinessNotebookInTheSpace() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7136);
        // 77 is the business id that the new notebook row must carry in its business_id column.
        account.getSessionInfo().setBusinessId(77);
        WorkspaceDetailActivity activity = openSpace(account);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues none = new ContentValues();
        none.put("workspace_restrictions", 0); // a synced space has its restrictions, here none
        db.update("workspaces", none, "guid=?", new String[]{"ws-7"});

        // The option is chosen by passing a RoboMenuItem to the main fragment's
        // onOptionsItemSelected, so no inflated menu is needed. The latest alert dialog is then
        // the name prompt.
        activity.getMainFragment().onOptionsItemSelected(new RoboMenuItem(R.id.new_notebook));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Plans");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String space = null;
        // Polls for a remote notebook named Plans that is joined to a space through
        // workspaces_to_notebook. The loop ends once a row appears, whose workspace must be ws-7
        // and whose business id must be 77.
        for (int i = 0; i < 1500 && space == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = db.rawQuery("SELECT w.workspace_guid, n.business_id FROM remote_notebooks n JOIN workspaces_to_notebook w"
                    + " ON w.notebook_guid = n.notebook_guid WHERE n.share_name = ?", new String[]{"Plans"})) {
                if (c.moveToFirst()) {
                    space = c.getString(0);
                    assertEquals(77, c.getInt(1));
                }
            }
        }
        assertEquals("ws-7", space);
    }

    @Test
    public void theDashboardTabLoadsTheAccountsDashboardPageForTheSpace() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7137);
        // The dashboard address is stored in the session, and the tab must load it with the query
        // parameters sp=ws-7 and c=android appended.
        account.getSessionInfo().setWorkspaceDashboardUrl("https://www.example.com/spaces/dashboard", false);
        WorkspaceDetailActivity activity = openSpace(account);
        String page = null;
        for (int i = 0; i < 1500 && page == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
            // The dashboard WebView comes from the companion's getInstance for this activity.
            // getLastLoadedUrl stays null until a page is loaded, which keeps the loop going.
            page = shadowOf(WorkspaceDashboardWebView.Companion.getInstance(activity)).getLastLoadedUrl();
        }
        assertTrue(page, page.startsWith("https://www.example.com/spaces/dashboard?"));
        assertTrue(page, page.contains("sp=ws-7") && page.contains("c=android"));
    }

    /** Taps the new-note button, which opens its menu of note types. */
    private static CreateNoteView openNewNoteMenu(WorkspaceDetailActivity activity) {
        CreateNoteView createNote = activity.findViewById(R.id.create_note_view);
        // The click goes to the arrow button inside the view, not to the view itself.
        createNote.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        return createNote;
    }

    /** A stored space with its own notebook, opened as the space link handler opens it (SpaceLinkHandler.startSpaceActivity). */
    private static WorkspaceDetailActivity openSpace(AbstractAccount account) throws Exception {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("guid", "ws-7");
        row.put("name", "Trip");
        row.put("backing_notebook_guid", "nb-7");
        row.put("usn", 1);
        row.put("is_dirty", 0);
        // CONFLICT_REPLACE replaces any row that conflicts with this one instead of failing the
        // insert; each test here calls the helper once.
        db.insertWithOnConflict("workspaces", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        // The same ContentValues is reused for the link row, so it is cleared first to drop the
        // space columns.
        row.clear();
        row.put("workspace_guid", "ws-7");
        row.put("notebook_guid", "nb-7");
        db.insertWithOnConflict("workspaces_to_notebook", null, row, SQLiteDatabase.CONFLICT_REPLACE);

        Intent intent = WorkspaceDetailFragment.createIntent(account, "ws-7", "Trip");
        WorkspaceDetailActivity activity = Robolectric.buildActivity(WorkspaceDetailActivity.class, intent).setup().get();
        // Idling after setup runs what the screen posted to the main looper while it was being
        // created.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
