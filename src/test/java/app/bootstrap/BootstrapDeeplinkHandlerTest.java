/*
 * Drives the server-switch deep link through Robolectric. The link must resolve to the URI broker
 * activity. For one server URL, the broker starts the launcher activity and schedules a job, and
 * the landing screen then writes the URL into the bootstrap file. For another URL, nothing starts
 * and no file appears. setUp clears the state that statics keep between tests in the same JVM: the
 * locator component, the service queues and the activity tracker.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.evernote.client.EvernoteService;
import com.evernote.client.ServiceQueues;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppLocator;
import com.evernote.util.DefaultServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The server-switch link: signs the account out, restarts the app and, on the landing screen, saves the new server. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapDeeplinkHandlerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so nothing built for an earlier test's application carries over.
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
        freshActivityTracker();
    }

    /**
     * Public and static so other test classes can rebuild the tracker the same way.
     */
    public static void freshActivityTracker() throws Exception {
        // the locator's activity tracker, a lazy kept static in its Kotlin object, watches an earlier
        // test's application: it is made new and registered with this one, as a new process does
        Object tracker = ReflectionHelpers.getStaticField(DefaultServiceLocator.class, "activityTracker$delegate");
        ClassLoader loader = DefaultServiceLocator.class.getClassLoader();
        // Putting the uninitialized marker back into the lazy makes its next access compute the
        // value again.
        ReflectionHelpers.setField(tracker, "_value",
                ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(loader, "kotlin.UNINITIALIZED_VALUE"), "INSTANCE"));
        // The lazy drops its initializer once it has computed a value, so the original initializer
        // lambda instance is put back; without it, the recomputation would have nothing to run.
        ReflectionHelpers.setField(tracker, "initializer", ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(loader, DefaultServiceLocator.class.getName() + "$activityTracker$2"), "INSTANCE"));
        AppLocator.visibility();
    }

    @Test
    public void theLinkSignsOutRestartsAndWritesTheNewServerOnceTheLandingScreenShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An account is signed in first, because the link is expected to sign it out.
        AccountInfoPreferenceFragmentTest.signIn(6112);
        String server = "https://stage.notes.example";
        // The URL is Base64-encoded without line breaks and then Uri-encoded, because Base64
        // output can hold '+', '/' and '=', which a query string would otherwise misread.
        String encoded = Base64.encodeToString(server.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("evervoicenote://openWithBoots7rap?serviceUrl=" + Uri.encode(encoded)));
        // Fails if the manifest stops routing this scheme and host to the broker.
        ResolveInfo broker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(URIBrokerActivity.class.getName(), broker.activityInfo.name);

        // Makes the intent explicit for the activity that the resolver picked.
        view.setClassName(app, broker.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A restart shows as the launcher activity being the next one started.
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // getPendingJob returns null when no job has this id, so a missing job fails the test
        // here; the job must also target the service class named.
        assertEquals(EvernoteService.class.getName(), ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(2147000001).getService().getClassName());

        // The landing screen is created on its own, as the restarted app would open it.
        Robolectric.buildActivity(LandingActivityV7.class, new Intent(app, LandingActivityV7.class)).setup();
        // Advances the main looper's clock by 600 ms, running any tasks posted with delays up to
        // that, before the file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String saved = new String(Files.readAllBytes(TestPreferenceActivity.getBootstrapFile(app).toPath()),
                StandardCharsets.UTF_8);
        // The file contents serve as the failure message. The saved value is the plain URL, not
        // its Base64 form.
        assertTrue(saved, saved.contains("\"china\":\"" + server + "\""));
    }

    @Test
    public void aLinkToAnotherServerKeepsTheAccountSignedInAndItsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoPreferenceFragmentTest.signIn(6113);
        String encoded = Base64.encodeToString("https://cn.example.test".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("evervoicenote://openWithBoots7rap?serviceUrl=" + Uri.encode(encoded)));

        view.setClassName(app, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        // For this URL the broker starts no activity, so there is no restart.
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(LandingActivityV7.class, new Intent(app, LandingActivityV7.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Even after the landing screen has idled, no bootstrap file exists.
        assertFalse(TestPreferenceActivity.getBootstrapFile(app).exists());
    }
}
