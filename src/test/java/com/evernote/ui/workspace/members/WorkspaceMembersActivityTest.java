/*
 * Writes two members of space ws-9 and their profiles straight into a signed-in account's
 * database. It then opens the members screen with the space store's intent for that space. Because
 * the members load in the background, the test polls the main looper until the list gets an
 * adapter. Only then does it check the count label and the number of rows.
 */
package com.evernote.ui.workspace.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The members screen of a space lists its stored members and counts them. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceMembersActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void listsTheSpacesMembers() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4315);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        // Users 71 and 72 each get a membership row in ws-9 and a user_profile row keyed by the
        // same id, which gives each member a name. service_created reuses the user id, so the two
        // membership rows have different creation values.
        for (int user : new int[] {71, 72}) {
            ContentValues member = new ContentValues();
            member.put("workspace_guid", "ws-9");
            member.put("recipient_type", 1);
            member.put("recipient_id", user);
            member.put("privilege", 1);
            member.put("service_created", user);
            db.insertOrThrow("workspaces_membership", null, member);
            ContentValues profile = new ContentValues();
            profile.put("user_id", user);
            profile.put("name", "user" + user);
            db.insertOrThrow("user_profile", null, profile);
        }

        // the intent the space screen's member list command carries
        WorkspaceMembersActivity activity = Robolectric.buildActivity(WorkspaceMembersActivity.class,
                account.getSpaceStore().createWorkspaceIntent("ws-9")).setup().get();
        TextView count = activity.findViewById(R.id.member_count);
        RecyclerView list = activity.findViewById(R.id.list);
        // the list's adapter is set with the first loaded members
        for (int i = 0; i < 1500 && list.getAdapter() == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two inserted members must read as "2 members". If the loop ran out of time the adapter
        // is still null and the next line fails.
        assertEquals("2 members", count.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
