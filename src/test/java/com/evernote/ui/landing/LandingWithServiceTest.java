/*
 * Runs the landing screen under Robolectric against a LocalNoteService that is started before each
 * test and stopped after it. pointAppAt writes a bootstrap file that names that service and clears
 * the cached profiles, so the screen's profile lookup reaches the local service. Each test types
 * an email, presses continue and uses await until a LoginFragment is current. It then enters a
 * password and waits for either the refusal dialog or the stored account. await idles the main
 * looper in 50 ms steps, so posted UI work runs while background calls finish.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.core.QuickNoteLauncher;
import service.LocalNoteService;

/**
 * The landing screen against the note service on this machine, found through the app's bootstrap
 * file: the service signs a known user in by the password and refuses a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingWithServiceTest {

    /**
     * Started anew for each test and stopped in stopService; tests add users to its state and read
     * its port to build the URLs they expect.
     */
    private LocalNoteService service;

    @Before
    public void startService() throws Exception {
        // Runs before the service starts and before pointAppAt, which reads AppLocator.file() for
        // the directory of the bootstrap file.
        AppLocator.resetComponent();
        // Port 0 lets the service bind any free port; getPort() then gives the one it took.
        service = LocalNoteService.start(0);
        pointAppAt(service);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Points the app at the service as its bootstrap deep link does: the bootstrap file names the
     * service as both the China and the international server, and the service profile it knew is
     * forgotten. The user agreed to the privacy terms.
     */
    public static void pointAppAt(LocalNoteService service) throws Exception {
        // Written before any activity is built, since each test builds LandingActivityV7 right
        // after setup.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy_policy_is_agree", true);
        String url = "http://127.0.0.1:" + service.getPort();
        Files.write(new File(AppLocator.file().getRootDir(), "bootstrap").toPath(),
                ("{\"china\":\"" + url + "\",\"intl\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        // The manager is a singleton; clearing its wrapper makes the next screen load the profiles
        // from the new file instead of reusing earlier ones.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
    }

    /**
     * Polls until the condition holds or 30 s pass, sleeping 20 ms for background threads and then
     * idling 50 ms of the main looper's clock each round; it returns without failing on timeout,
     * so the caller's next assertion or cast reports it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theSignInPageSignsAKnownUserInByThePasswordAndShowsTheServicesErrorForAWrongOne() throws Exception {
        // addUser returns the new user's id, which is used later to look up the stored account.
        int user = service.getState().addUser("ana", "ana@example.com", "secret1");
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        View page = landing.getBobLandingFragment().getView();
        ((TextView) page.findViewById(R.id.landing_email)).setText("ana@example.com");
        page.findViewById(R.id.continue_button).performClick();
        await(() -> landing.getCurrentFragment() instanceof LoginFragment);
        LoginFragment<?> signIn = (LoginFragment<?>) landing.getCurrentFragment();

        TextView password = signIn.getView().findViewById(R.id.landing_login_password);
        password.setText("wrong-password");
        signIn.getView().findViewById(R.id.landing_sign_in_button).performClick();
        // Compared by prefix, because the dialog's message carries the offer to switch service
        // after this text.
        String refused = landing.getString(R.string.invalid_password);
        await(() -> landing.msDialogMessage != null && landing.msDialogMessage.startsWith(refused));
        assertTrue(landing.msDialogMessage, landing.msDialogMessage.startsWith(refused));
        // the dialog offers the other service by its name
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Expected text is the refusal, one space, then dialog_switch_service formatted with the
        // service name the test supplies.
        assertEquals(refused + " " + landing.getString(R.string.dialog_switch_service, "示例应用"), ((TextView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A refused password must leave no account stored.
        assertFalse(AppLocator.accountManager().hasAccounts());

        password.setText("secret1");
        signIn.getView().findViewById(R.id.landing_sign_in_button).performClick();
        // Both the stored account and the finishing activity are awaited, so the assertions below
        // see the finished sign-in.
        await(() -> AppLocator.accountManager().getAccountForId(user) != null && landing.isFinishing());
        AbstractAccount account = AppLocator.accountManager().getAccountForId(user);
        assertEquals("ana", account.getSessionInfo().getUsername());
        assertEquals("http://127.0.0.1:" + service.getPort() + "/edam/note/s1", account.getSessionInfo().getNoteStoreUrl());
        assertEquals("ana@example.com", EvernoteService.getSessionForAccount(account).getUser().getEmail());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void onADeviceInChineseTheUserSignsInOnTheChinaProfileAndGetsItsNoteTypes() throws Exception {
        // Saved so the finally block restores it; otherwise later tests in the same JVM would keep
        // the Chinese locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            int user = service.getState().addUser("li", "li@example.com", "secret2");
            LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
            ((TextView) landing.getBobLandingFragment().getView().findViewById(R.id.landing_email)).setText("li@example.com");
            landing.getBobLandingFragment().getView().findViewById(R.id.continue_button).performClick();
            await(() -> landing.getCurrentFragment() instanceof LoginFragment);
            View signIn = landing.getCurrentFragment().getView();
            ((TextView) signIn.findViewById(R.id.landing_login_password)).setText("secret2");
            signIn.findViewById(R.id.landing_sign_in_button).performClick();
            await(() -> AppLocator.accountManager().getAccountForId(user) != null);

            AbstractAccount account = AppLocator.accountManager().getAccountForId(user);
            // The profile name shows that the sign-in went through the china entry of the
            // bootstrap file.
            assertEquals("Evernote-China", account.getSessionInfo().getBootstrapProfileName());
            assertTrue(account.getSessionInfo().isPersonalEdition());
            // containsAll only asks that these three types be among the launcher's buttons; others
            // may be present too.
            assertTrue(QuickNoteLauncher.INSTANCE.getButtons().containsAll(
                    Arrays.asList(QuickNoteSkittle.SUPER_NOTE, QuickNoteSkittle.MIND_MAP, QuickNoteSkittle.OCR)));
        } finally {
            Locale.setDefault(before);
        }
    }
}
