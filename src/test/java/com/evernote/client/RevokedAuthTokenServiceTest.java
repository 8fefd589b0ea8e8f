/*
 * Checks that the job planned for an account whose token was dropped runs one day later and tells
 * the app through a local broadcast carrying the account id. After that run no request is left
 * under its tag. The token is first dropped through the sync service's auth-error handling, and a
 * receiver is registered before the job runs so the broadcast is caught.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The lost-login warning, planned for an account whose token was dropped, as AppUpgrader plans it. */
@RunWith(RobolectricTestRunner.class)
public class RevokedAuthTokenServiceTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    public void aDayAfterTheTokenIsDroppedTheAppIsToldOfTheAuthError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5601);
        // as a sync that finds the token revoked drops it
        assertTrue(SyncService.handleAuthError(account, new Exception("AUTH_EXPIRED")));
        // The receiver runs on the main looper, which the wait loop below idles, and it adds each
        // intent to this list.
        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("AuthErrorBroadcastId"));

        RevokedAuthTokenService.scheduleJob(account);
        JobRequest planned = JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob").iterator().next();
        // getStartMs is the delay before the run, here exactly one day, 86,400,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1), planned.getStartMs());

        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(planned.getJobId()));
        // the broadcast is handed to the main thread 400 ms after the run, from a thread of its own
        for (int i = 0; i < 600 && told.isEmpty(); i++) {
            Thread.sleep(50);
            // Each pass sleeps 50 ms and then drains the main looper, for up to 600 passes (about
            // 30 seconds), because the broadcast arrives from another thread some 400 ms after the
            // run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, told.size());
        assertEquals(5601, told.get(0).getIntExtra("EXTRA_ACCOUNT_ID", 0));
        // After the successful run, no request under the tag remains.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob").isEmpty());
    }
}
