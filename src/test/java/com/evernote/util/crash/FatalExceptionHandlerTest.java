/*
 * Drives the crash path from start to finish. An uncaught exception handed to
 * FatalExceptionHandler while an activity is visible starts the crash dialog and kills the
 * process, instead of passing the exception to the next handler. The test builds the dialog from
 * the started intent and taps the help-fix button. It then builds the send-logs screen from that
 * intent, checks its title, taps send, and checks the success toast.
 */
package com.evernote.util.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.evernote.client.AppAccountInfo;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.evernote.util.LoginStateChangeReceiverTest;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * A crash while a screen is shown opens the crash dialog; helping to fix it asks to send the logs,
 * and sending them says so.
 */
@RunWith(RobolectricTestRunner.class)
public class FatalExceptionHandlerTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void crashWhileVisibleOpensTheDialogThatSendsTheLogs() {
        AppAccountInfo info = AccountInfoPreferenceFragmentTest.signIn(4311).getSessionInfo();
        // a sign-in keeps the service's address, which the send page's privacy link is made of
        info.setServiceUrl("https://localhost", false);
        info.applyPrefs();
        Application app = RuntimeEnvironment.getApplication();
        // Joins the visibility tracker to this Application, so the activity built next counts as
        // visible when the crash arrives.
        LoginStateChangeReceiverTest.trackActivitiesOf(app);
        Robolectric.buildActivity(Activity.class).setup();
        Throwable[] passedOn = new Throwable[1];
        // The lambda is the handler's next handler; it records any exception passed on to it.
        FatalExceptionHandler handler = new FatalExceptionHandler((thread, e) -> passedOn[0] = e);

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom", new RuntimeException("cause")));
        // Null shows the exception was handled here rather than passed on.
        assertNull(passedOn[0]);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The dialog is started from the Application, not from the visible activity.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull(dialog);
        assertEquals(ENCrashDialogActivity.class.getName(), dialog.getComponent().getClassName());
        ENCrashDialogActivity crash = Robolectric.buildActivity(ENCrashDialogActivity.class, dialog).setup().get();
        crash.findViewById(R.id.help_fix_issue).performClick();

        Intent send = shadowOf(crash).getNextStartedActivity();
        assertEquals(SendCrashWithLogsActivity.class.getName(), send.getComponent().getClassName());
        SendCrashWithLogsActivity logs = Robolectric.buildActivity(SendCrashWithLogsActivity.class, send).setup().get();
        assertEquals(app.getString(R.string.crash_dialog_send_logs_title), ((TextView) logs.findViewById(R.id.title)).getText().toString());
        logs.findViewById(R.id.positive_button).performClick();
        // Idling runs the work queued by the send button, so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.logs_sent_successfully), ShadowToast.getTextOfLatestToast());
    }
}
