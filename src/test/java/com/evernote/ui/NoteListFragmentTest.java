package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note list opened for a notebook shows that notebook's notes. */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    @Test
    public void linkedNotebookIntentListsThatNotebooksNotes() {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4101);
        account.getSessionInfo().setUsername("user4101", true);
        account.getSessionInfo().setAuthToken("S=s1:U=1005:token");
        manager.registerAccount(account, manager.buildAccountAuth(account));

        Intent intent = account.getNotebookUtil().getLinkedNotebookIntent("lnb-1", "Shared trips", 0);
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();

        NoteListFragment list = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoteListFragment) {
                list = (NoteListFragment) fragment;
            }
        }
        assertTrue(list.isLinked);
        assertEquals(NoteProviderUris.LinkedNotebooks.linkedNotebooks.buildUpon().appendPath("lnb-1")
                .appendEncodedPath("notes").build().toString(), list.noteFilter.getUri());
        assertEquals("lnb-1", list.noteFilter.getLinkedGuid());
    }
}
