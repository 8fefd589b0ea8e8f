package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The account service, sent the sign-out that the account screen queues. */
@RunWith(RobolectricTestRunner.class)
public class EvernoteServiceTest {

    @Before
    public void setUp() {
        AppLocator.resetComponent();
    }

    @Test
    public void signOutIsQueuedThenDropsTheAccountAndTellsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5201);
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, EvernoteService.class), 0));

        // as AccountInformationActivity.logOut() hands it on
        Intent signOut = new Intent("com.obnevio.voicenote.action.LOG_OUT");
        AppLocator.accountManager().putAccountToIntent(signOut, account);
        EvernoteService.enqueueIntent(signOut);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000001);
        assertEquals(EvernoteService.class.getName(), job.getService().getClassName());

        Robolectric.setupService(EvernoteService.class).onHandleWork(signOut);

        assertNull(AppLocator.accountManager().getAccountForId(5201));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent done = sent.get(sent.size() - 1);
        assertEquals(EvernoteService.ACTION_LOGOUT_DONE, done.getAction());
        assertEquals(5201, done.getIntExtra("userid", 0));
    }
}
