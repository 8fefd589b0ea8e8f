package com.evernote.ui.workspace.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.workspace.members.WorkspaceMembersActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The space screen that a space link opens: its members entry opens the space's member list. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceDetailActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theMembersEntryOpensTheSpacesMembers() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4317);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("guid", "ws-7");
        row.put("name", "Trip");
        row.put("backing_notebook_guid", "nb-7");
        row.put("usn", 1);
        row.put("is_dirty", 0);
        db.insertOrThrow("workspaces", null, row);

        // as the space link handler opens it (SpaceLinkHandler.startSpaceActivity)
        Intent intent = WorkspaceDetailFragment.createIntent(account, "ws-7", "Trip");
        WorkspaceDetailActivity activity = Robolectric.buildActivity(WorkspaceDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.members).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WorkspaceMembersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ws-7", next.getStringExtra("EXTRA_WORKSPACE_GUID"));
    }
}
