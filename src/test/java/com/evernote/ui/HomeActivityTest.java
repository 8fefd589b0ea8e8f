package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.privacy.PrivacyDialog;
import com.obnevio.voicenote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: the splash page, its privacy consent and the screen that follows. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The threads that ran before the test: only those that it starts are ended after it. */
    private Set<Thread> threadsBefore;

    /**
     * Ends the app's own start-up threads of this test (after consent they sleep between steps for
     * about 25 s), so that none of them runs on into the next test.
     */
    @After
    public void endStartUpThreads() throws InterruptedException {
        endStartUpThreads(threadsBefore);
    }

    private static void endStartUpThreads(Set<Thread> skip) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000L;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread() || skip.contains(thread) || thread.getClass() != Thread.class
                    || !runsAppCode(thread)) {
                continue;
            }
            while (thread.isAlive() && System.currentTimeMillis() < deadline) {
                thread.interrupt();
                thread.join(50L);
            }
        }
    }

    private static boolean runsAppCode(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.evernote.")) {
                return true;
            }
        }
        return false;
    }

    /** As on a device without the store's billing service: binding to it fails (the host binds it with a null binder). */
    @Before
    public void noBillingService() throws InterruptedException {
        // An earlier test's start-up threads may still sleep (accounts load 4 s after the start);
        // they are ended first, so that none wakes up inside this test.
        endStartUpThreads(Collections.<Thread>emptySet());
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The locator keeps the previous test's component (and its accounts) in a static field.
        com.evernote.util.AppLocator.resetComponent();
        // a new process has shown no splash yet; a link handled by an earlier test marked it shown
        com.evernote.ui.splash.SplashPresenter.isShown = false;
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    /** Starts the activity that answers the launcher, with the intent the launcher sends. */
    private static HomeActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    /** Runs the main looper while the launch checks end on their own threads, until a dialog shows. */
    private static PrivacyDialog awaitPrivacyDialog(HomeActivity home) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
                return (PrivacyDialog) dialog;
            }
            if (shadowOf(home).peekNextStartedActivity() != null) {
                return null;
            }
            Thread.sleep(20L);
        }
        return null;
    }

    @Test
    public void firstStartShowsSplashAndConsentOpensMainScreen() throws Exception {
        HomeActivity home = start();
        View skip = home.findViewById(R.id.skip_btn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(home.findViewById(R.id.res_img) != null);

        skip.performClick();
        PrivacyDialog consent = awaitPrivacyDialog(home);
        assertTrue("the privacy consent shows after the splash", consent != null);
        consent.findViewById(R.id.privacy_dialog_agree).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(consent.isShowing());

        // With consent the app's full start runs on its own thread: it sets up the notification channels.
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 30000L;
        while (notifications.getNotificationChannel("miscId") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20L);
        }
        assertTrue(notifications.getNotificationChannel("miscId") != null);
    }

    @Test
    public void refusedConsentKeepsSplashAndMaskAsksAgain() throws Exception {
        HomeActivity home = start();
        home.findViewById(R.id.skip_btn).performClick();
        PrivacyDialog consent = awaitPrivacyDialog(home);
        consent.findViewById(R.id.privacy_dialog_refuse).performClick();

        // The splash stays, also once its engines start (1.5 s after it opens) with no account.
        Thread.sleep(2000L);
        shadowOf(Looper.getMainLooper()).idle();
        View mask = home.findViewById(R.id.privacy_policy_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        mask.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PrivacyDialog && again != consent && again.isShowing());
    }

    @Test
    public void storedConsentSkipsTheDialogOnNextStart() throws Exception {
        HomeActivity first = start();
        first.findViewById(R.id.skip_btn).performClick();
        awaitPrivacyDialog(first).findViewById(R.id.privacy_dialog_agree).performClick();
        ShadowDialog.reset();
        // The first start's main screen is taken, so that the wait below ends on the second start's
        // own and no launch of this test is left running into the next test.
        assertEquals(VoiceMainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        HomeActivity second = start();
        second.findViewById(R.id.skip_btn).performClick();
        assertNull(awaitPrivacyDialog(second));
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(VoiceMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
