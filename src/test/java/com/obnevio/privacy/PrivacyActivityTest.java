/*
 * Checks two privacy paths. PrivacyActivity.start with type 1 opens the activity, which loads the
 * bundled policy text and shows it under its title. PrivacyUrlStreamHandlerFactory hands out
 * working HTTP connections once the agree broadcast has been sent. The Before method makes
 * io-scheduler work run in place, so a single looper idle is enough, and the After method restores
 * the default.
 */
package com.obnevio.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app legal page that the terms spans open: its start helper opens it with the bundled privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Before
    public void freshComponent() {
        // Resets the app component so the sign-in below starts from a fresh graph.
        AppLocator.resetComponent();
        // the bundled text is read on the io scheduler; run it in place
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void restoreScheduler() {
        // Passing null removes the handler, so later tests get the normal io scheduler again.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    @Test
    public void privacyTypeShowsTheBundledPolicyUnderItsTitle() {
        AccountInfoPreferenceFragmentTest.signIn(4311);
        // the spans start it from the terms dialog's context, an activity
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyActivity.start(owner, 1);
        // The start helper starts the activity from the given context and does not build it; the
        // intent is read back here and built on the next lines.
        Intent started = shadowOf(owner).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
        // Runs the main-thread work posted after the load, which sets the text and the title.
        shadowOf(Looper.getMainLooper()).idle();

        // Type 1 puts this title on the support action bar.
        assertEquals("隐私条款", activity.getSupportActionBar().getTitle().toString());
        String text = ((TextView) activity.findViewById(R.id.privacy_content)).getText().toString();
        assertTrue(text, text.startsWith("Privacy Policy"));
        assertTrue(text, text.contains("This app keeps your notes on your device"));
    }

    @Test
    public void connectionsOpenOnceTheUserAgreedBeforeAnyWasTried() throws Exception {
        PrivacyUrlStreamHandlerFactory factory = new PrivacyUrlStreamHandlerFactory();
        // The agree broadcast is sent, and the looper idled to deliver it, before any connection
        // is opened through the factory.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obnevio.action.USER_AGREE_PRIVACY"));
        shadowOf(Looper.getMainLooper()).idle();

        // The factory's handler is passed explicitly, so this URL uses it instead of the JVM's
        // registered handlers; getting an HttpURLConnection back means the connection was let
        // through.
        URL url = new URL(null, "http://localhost/", factory.createURLStreamHandler("http"));
        assertTrue(url.openConnection() instanceof HttpURLConnection);
    }
}
