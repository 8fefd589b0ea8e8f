package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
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

/** The note list's drawer lists its sections, and the Promotions entry when the marketing entry says to show it; the menu key opens and closes it. */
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
        for (int i = 0; i < 600 && drawer.groupAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, drawer.drawerList.getExpandableListAdapter().getGroupCount());
        assertEquals("COLLECT", groupText(drawer, 0));
        assertEquals("Promotions", groupText(drawer, 1));
    }

    @Test
    public void menuKeyOpensTheDrawerWhenTheAccountPageOptionIsOn() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4402);
        // what a tap on the account page's row stores
        ((CheckBoxPreference) AccountInfoPreferenceFragmentTest.openPage(account)
                .findPreference("OPTION_MENU_CONTROL_ACTION_BAR")).setChecked(true);

        Intent intent = account.getNotebookUtil().getLinkedNotebookIntent("lnb-1", "Shared trips", 0);
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        java.util.List<DrawerAbstractActivity.DrawerState> states = new java.util.ArrayList<>();
        activity.stateSubject.subscribe(states::add);
        assertFalse(activity.isDrawerOpened());
        pressMenu(activity);
        assertTrue(activity.isDrawerOpened());
        assertTrue(activity.getHomeDrawerFragment().isVisible());
        pressMenu(activity);
        assertFalse(activity.isDrawerOpened());
        // the activity hears its drawer open and close
        assertEquals(java.util.Arrays.asList(DrawerAbstractActivity.DrawerState.OPENED, DrawerAbstractActivity.DrawerState.CLOSED), states);
    }

    private static void pressMenu(DrawerNoteListActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // the drawer slides on the frames that draw it, which Robolectric doesn't draw: its slide
        // is run to its end as the next frame would run it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(com.obnevio.voicenote.R.id.drawer_layout).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String groupText(HomeDrawerFragment drawer, int position) {
        TextView row = (TextView) drawer.groupAdapter.getGroupView(position, false, null, drawer.drawerList);
        return row.getText().toString();
    }
}
