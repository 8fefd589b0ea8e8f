/*
 * Checks the manage-space screen against a space stored directly in the account's database. The
 * test writes space ws-1 and its link to notebook nb-1, opens the screen for that guid, and waits
 * with idleUntil until the stored name reaches the title field. It then checks that a blank title
 * disables save and a real one enables it, saves, and waits for the screen to finish. Finally it
 * reads the space back through the account's workspaces store, expecting the new name and the
 * dirty flag set.
 */
package com.evernote.ui.workspace.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.model.WorkspaceModel;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manage-space screen shows the stored space and saves a new name into it. */
@RunWith(RobolectricTestRunner.class)
public class ManageWorkspaceActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void savingARenamedSpaceStoresTheNameAndCloses() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4103);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("guid", "ws-1");
        row.put("name", "Trip");
        row.put("description_text", "Plans");
        row.put("backing_notebook_guid", "nb-1");
        row.put("usn", 1);
        row.put("is_dirty", 0);
        // insertOrThrow ends the test at once if the space row cannot be written, instead of
        // leaving the screen with nothing to load.
        db.insertOrThrow("workspaces", null, row);
        ContentValues link = new ContentValues();
        link.put("workspace_guid", "ws-1");
        link.put("notebook_guid", "nb-1");
        db.insertOrThrow("workspaces_to_notebook", null, link);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageWorkspaceActivity.class);
        intent.putExtra("EXTRA_WORKSPACE_GUID", "ws-1");
        // The account travels in the intent next to the space guid, so the screen reads ws-1 from
        // this account's database.
        AppLocator.accountManager().putAccountToIntent(intent, account);
        ManageWorkspaceActivity activity = Robolectric.buildActivity(ManageWorkspaceActivity.class, intent).setup().get();

        EditText title = activity.findViewById(R.id.title);
        View save = activity.findViewById(R.id.action_create);
        // the space is read on the database's thread
        idleUntil(() -> title.length() > 0);
        assertEquals("Trip", title.getText().toString());

        // Two spaces count as no title, so save is disabled.
        title.setText("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(save.isEnabled());

        title.setText("Road trip");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving is followed by a wait for the screen to finish, since the write happens off the
        // main thread.
        idleUntil(activity::isFinishing);

        // blockingGet waits for the stored space. is_dirty was inserted as 0, so a true isDirty
        // shows that saving marked the change.
        WorkspaceModel stored = account.workspaces().observeWorkspace("ws-1").blockingGet();
        assertEquals("Road trip", stored.getName());
        assertTrue(stored.isDirty());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sleeps 20 ms and drains the main looper until the condition holds or 1500 rounds pass, about
     * 30 s. On timeout it returns without failing and leaves the caller's next assertion to catch
     * it.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
