package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.SessionState;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note list's drawer lists its sections, and the Promotions entry when the marketing entry says to show it. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerFragmentTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void hidePromotions() {
        SessionState.getInstance().setDebugEnabled(false);
    }

    @Test
    public void drawerListsItsSectionThenThePromotionEntry() throws Exception {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4401);
        account.getSessionInfo().setUsername("user4401", true);
        account.getSessionInfo().setAuthToken("S=s1:U=1005:token");
        manager.registerAccount(account, manager.buildAccountAuth(account));
        // what the marketing entry's IsShow sets
        SessionState.getInstance().setDebugEnabled(true);

        Intent intent = account.getNotebookUtil().getLinkedNotebookIntent("lnb-1", "Shared trips", 0);
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        HomeDrawerFragment drawer = activity.getHomeDrawerFragment();

        // the entries are built on their own thread and bound on the main thread
        for (int i = 0; i < 100 && drawer.groupAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, drawer.drawerList.getExpandableListAdapter().getGroupCount());
        assertEquals("COLLECT", groupText(drawer, 0));
        assertEquals("Promotions", groupText(drawer, 1));
    }

    private static String groupText(HomeDrawerFragment drawer, int position) {
        TextView row = (TextView) drawer.groupAdapter.getGroupView(position, false, null, drawer.drawerList);
        return row.getText().toString();
    }
}
