/*
 * Opens a personal notebook's note list for an account of a given service level, toggles the
 * list's offline switch, and checks both the switch and the linked provider's offline flag for
 * that notebook. signIn sets the service level in the session info before registering the account.
 * Later the test raises the live session's level to PLUS without reopening the list, so the second
 * click sees the new level. Each click is followed by idling the main looper, so the switch's
 * handling has finished before the asserts.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A notebook's note list has a switch that keeps the notebook offline, for the accounts that may. */
@RunWith(RobolectricTestRunner.class)
public class NoteListOfflineSwitchTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    /**
     * Username and token are built from userId; for example, 4201 gives user4201.
     */
    private static AbstractAccount signIn(int userId, ServiceLevel level) {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(userId);
        account.getSessionInfo().setUsername("user" + userId, true);
        account.getSessionInfo().setAuthToken("S=s1:U=" + userId + ":token");
        account.getSessionInfo().setServiceLevel(level, true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        return account;
    }

    /**
     * Returns the last NoteListFragment among the activity's fragments and fails the test if there
     * is none.
     */
    private static NoteListFragment openNotebook(AbstractAccount account, String guid) {
        Intent intent = account.getNotebookUtil().getPersonalNotebookIntent(guid, "Trips");
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoteListFragment) {
                list = (NoteListFragment) fragment;
            }
        }
        assertNotNull(list);
        return list;
    }

    @Test
    public void aBasicAccountsSwitchTurnsBackOffAndAPlusAccountsNotebookGoesOffline() {
        AbstractAccount account = signIn(4201, ServiceLevel.BASIC);
        String guid = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        NoteListFragment list = openNotebook(account, guid);
        // The switch is shown even for a basic account; the refusal comes only when it is clicked.
        assertEquals(View.VISIBLE, list.offlineSwitch.getVisibility());
        list.offlineSwitch.performClick();
        ShadowLooper.idleMainLooper();
        // no offline notebooks for a basic account: the switch goes back off
        assertFalse(list.offlineSwitch.isChecked());
        assertFalse(account.getLinkedProvider().isNotebookOffline(guid, false));

        // The level is raised on the account of the list that is already open, with no reopen, and
        // the next click then succeeds.
        account.getSessionInfo().setServiceLevel(ServiceLevel.PLUS, true);
        list.offlineSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list.offlineSwitch.isChecked());
        // The toast text is compared as a fixed English string.
        assertEquals("Notebook available offline", ShadowToast.getTextOfLatestToast());
        // the notebook's row is marked for download by the next sync
        assertTrue(account.getLinkedProvider().isNotebookOffline(guid, false));
    }
}
