package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The test screen's "unset default business notebook" entry reports when the service can't take it. */
@RunWith(RobolectricTestRunner.class)
public class BusinessNotebookSyncRunnableTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    @Test
    public void accountWithoutSessionGetsTheFailureToastAndKeepsItsPreferences() throws Exception {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4301);
        account.getSessionInfo().setUsername("user4301", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        int usn = account.getSessionInfo().getPreferencesUsn();

        // The screen opens with its toolbar as the action bar; its click listener is given the entry.
        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        assertTrue(activity.getSupportActionBar() != null);
        Preference entry = new Preference(activity);
        entry.setKey("unset_default_business_notebook");
        assertTrue(new TestPreferenceClickListener(activity).onPreferenceClick(entry));

        // The update runs on its own thread and posts its toast to the main thread.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertEquals(usn, account.getSessionInfo().getPreferencesUsn());
    }
}
