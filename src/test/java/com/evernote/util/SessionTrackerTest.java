/*
 * Checks that flushing a tracker after one recorded session leaves the account's own count at 1,
 * although the shared PREF_SESSION_DATA preferences already hold a legacy global count of 40.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;

import com.evernote.client.AbstractAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void flushKeepsTheUsersOwnSessionsOverTheSharedLegacyOnes() {
        // an older version left its shared session data behind
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_SESSION_DATA", 0).edit()
                .putLong("global_num_sessions", 40L).commit();
        AbstractAccount account = AppLocator.accountManager().createAccount(4801);
        SessionTracker tracker = account.getAvatarStore();
        tracker.recordSession();

        tracker.flush();

        // A new tracker over the same account's session prefs reads back only what flush stored.
        assertEquals(1L, new SessionTracker(new SessionPrefs(account)).getSessionCount());
    }
}
