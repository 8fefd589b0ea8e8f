/*
 * Drives the landing screens under Robolectric against a LocalNoteService whose address is written
 * into the bootstrap file before each test. The QueuedWork shadow captures the work the screens
 * send to the account service. runLastOnEvernoteService runs that work on demand, so each step
 * that reaches the service is followed by that call and then by await, which idles the main looper
 * until the screen reacts. The helpers landing, signUpToTheCaptcha and signIn bring a test to its
 * starting point. Tests check the outcome in the service's state (open captchas, users, notes) and
 * in the stored account.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;
import service.LocalNoteService;

/**
 * The sign-in steps that the landing screens hand to the account service, against the note
 * service on this machine: sign-up with its captcha, two-step sign-in, user setup, and the sync
 * of an account loaded again as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class SignInStepsTest {

    /**
     * Started on a free port per test; its state is read and changed directly to set up users,
     * codes and notes.
     */
    private LocalNoteService service;
    /**
     * Kept so stopService can delete the file it wrote.
     */
    private File bootstrapFile;

    /** The service is started and named in the app's bootstrap file, as the start command does; the user agreed to the privacy terms. */
    @Before
    public void startService() throws Exception {
        // These resets run before the service and any screen start, so this test does not see the
        // locator or queues of an earlier one.
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric then answers bindService for this action with false, so no billing service
        // is bound during the tests.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        service = LocalNoteService.start(0);
        bootstrapFile = TestPreferenceActivity.getBootstrapFile(app);
        Files.write(bootstrapFile.toPath(), ("{\"intl\":\"http://127.0.0.1:" + service.getPort() + "\"}").getBytes(StandardCharsets.UTF_8));
        AppPrefs.putBoolean(app, "sp_privacy_policy_is_agree", true);
    }

    @After
    public void stopService() {
        // Clears the singleton's cached profiles before the file goes, so the next test loads its
        // own bootstrap file.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        bootstrapFile.delete();
        service.stop();
    }

    @Test
    public void signUpWithItsCaptchaEndsSignedIn() throws Exception {
        LandingActivityV7 landing = landing();
        CaptchaFragment<?> captcha = signUpToTheCaptcha(landing, "ana@example.com");

        // openCaptchas gives the text of each captcha issued and not yet solved; the first one is
        // the one on screen, so this is the right answer.
        answer(captcha, service.getState().openCaptchas().get(0));
        // The confirm click only queued the registration; this runs it against the service.
        QueuedWork.runLastOnEvernoteService();

        // the registered account signs in on its own thread, then the notes open
        await(landing::isFinishing);
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AbstractAccount account = AppLocator.accountManager().getAccount();
        assertEquals("ana@example.com", account.getSessionInfo().getEmail());
        // A solved captcha no longer counts as open.
        assertTrue(service.getState().openCaptchas().isEmpty());
    }

    @Test
    public void aWrongCaptchaShowsItsErrorAndANewCaptcha() throws Exception {
        LandingActivityV7 landing = landing();
        CaptchaFragment<?> captcha = signUpToTheCaptcha(landing, "ana@example.com");
        // Prefixing "1" to the shown text gives a wrong but non-empty answer.
        String shown = service.getState().openCaptchas().get(0);

        answer(captcha, "1" + shown);
        QueuedWork.runLastOnEvernoteService();
        // Waits for a showing alert dialog whose message is exactly invalid_captcha.
        await(() -> latestMessage(landing.getString(R.string.invalid_captcha)));
        // the captcha page asked for a new image at once
        QueuedWork.runLastOnEvernoteService();
        await(() -> captcha.getView().findViewById(R.id.captcha).getVisibility() == View.VISIBLE);

        // The wrongly answered captcha stays open beside the new one, so the service reports two.
        assertEquals(2, service.getState().openCaptchas().size());
        assertFalse(landing.isFinishing());
        assertFalse(AppLocator.accountManager().hasAccounts());
    }

    @Test
    public void enterOnTheCaptchaSendsTheSignUpOnce() throws Exception {
        LandingActivityV7 landing = landing();
        CaptchaFragment<?> captcha = signUpToTheCaptcha(landing, "ana@example.com");
        TextView answer = captcha.getView().findViewById(R.id.edit_captcha);
        answer.setText(service.getState().openCaptchas().get(0));

        // The queue size before the key events, so only the work sent by Enter is counted.
        int queued = QueuedWork.INTENTS.size();
        // A down and an up event are sent, as from a keyboard; exactly one REGISTER must result,
        // not one per event.
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, QueuedWork.INTENTS.subList(queued, QueuedWork.INTENTS.size()).stream()
                .filter(work -> "com.obnevio.voicenote.action.REGISTER".equals(work.getAction())).count());
    }

    @Test
    public void theCodeOfATwoStepSignInCompletesIt() throws Exception {
        // A null username: the user signs in by email.
        int userId = service.getState().addUser(null, "ben@example.com", "secret12");
        // The service expects 424242 as this user's second-step code.
        service.getState().setTwoFactorCode(userId, "424242");
        LandingActivityV7 landing = landing();
        EvernoteSession.AuthExtras credentials = new EvernoteSession.AuthExtras();
        credentials.username = "ben@example.com";
        credentials.password = "secret12";
        // what the sign-in page's button does
        landing.loginAction(credentials);
        // The two-step dialog appears under this tag once the service asks for the code.
        await(() -> landing.getSupportFragmentManager().findFragmentByTag(LandingActivity.TWO_FACTOR_FRAGMENT_TAG) != null);

        AlertDialog page = (AlertDialog) ((DialogFragment) landing.getSupportFragmentManager()
                .findFragmentByTag(LandingActivity.TWO_FACTOR_FRAGMENT_TAG)).getDialog();
        ((TextView) page.findViewById(R.id.code)).setText("424242");
        page.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued sign-in that carries the code.
        QueuedWork.runLastOnEvernoteService();

        await(landing::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        AbstractAccount account = AppLocator.accountManager().getAccount();
        // The stored account must be the one that addUser created.
        assertEquals(userId, account.getUserId());
        // it keeps the addresses of the sign-in's answer
        assertEquals("http://127.0.0.1:" + service.getPort() + "/shard/s1/utility", account.getSessionInfo().getUtilityUrl());
    }

    @Test
    public void aWrongCodeOfATwoStepSignInIsToldInWords() throws Exception {
        int userId = service.getState().addUser(null, "ben@example.com", "secret12");
        service.getState().setTwoFactorCode(userId, "424242");
        LandingActivityV7 landing = landing();
        EvernoteSession.AuthExtras credentials = new EvernoteSession.AuthExtras();
        credentials.username = "ben@example.com";
        credentials.password = "secret12";
        landing.loginAction(credentials);
        await(() -> landing.getSupportFragmentManager().findFragmentByTag(LandingActivity.TWO_FACTOR_FRAGMENT_TAG) != null);

        AlertDialog page = (AlertDialog) ((DialogFragment) landing.getSupportFragmentManager()
                .findFragmentByTag(LandingActivity.TWO_FACTOR_FRAGMENT_TAG)).getDialog();
        ((TextView) page.findViewById(R.id.code)).setText("111111");
        page.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        QueuedWork.runLastOnEvernoteService();

        // equals is called on the expected string, so a still-null message keeps the wait going
        // instead of throwing.
        await(() -> landing.getString(R.string.two_factor_invalid_code).equals(landing.msDialogMessage));
        assertEquals(landing.getString(R.string.two_factor_invalid_code), landing.msDialogMessage);
    }

    @Test
    public void userSetupSetsThePasswordAndEnds() throws Exception {
        service.getState().addUser(null, "cy@example.com", "secret12");
        // signIn asserts success and returns the stored account.
        AbstractAccount account = signIn("cy@example.com", "secret12");
        // an account that has no password of its own holds the page that sets one
        account.getSessionInfo().setOneClickPasswordUrl("http://127.0.0.1:" + service.getPort() + "/SetPassword.action");
        // putAccountToIntent tells the setup screen which account to work on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSetupActivity.class);
        AppLocator.accountManager().putAccountToIntent(intent, account);
        UserSetupActivity setup = Robolectric.buildActivity(UserSetupActivity.class, intent).setup().get();

        ((TextView) setup.findViewById(R.id.password)).setText("newpass99");
        ((TextView) setup.findViewById(R.id.verify_password)).setText("newpass99");
        // The save button lives in the activity's custom view, not in its content.
        setup.getCustomView().findViewById(R.id.save_button).performClick();
        QueuedWork.runLastOnEvernoteService();
        // One idle of the main looper delivers the result of the save; there is no await, so the
        // screen must finish within that pass.
        shadowOf(Looper.getMainLooper()).idle();

        // the account signed in before: the screen closes
        assertTrue(setup.isFinishing());
        assertFalse(account.getSessionInfo().hasNoPassword());
        // Signing in with the new password shows that the service stored it.
        assertNotNull(signIn("cy@example.com", "newpass99"));
    }

    @Test
    public void anAccountLoadedAgainAsOnARestartSyncs() throws Exception {
        int userId = service.getState().addUser(null, "di@example.com", "secret12");
        AbstractAccount account = signIn("di@example.com", "secret12");
        // The note is added on the service after sign-in, so only a sync can bring it into the
        // local provider.
        service.getState().addNote(userId, null, "Groceries", "<en-note>milk</en-note>");
        // a restarted program holds no session: it is made again from what the account stored
        EvernoteService.removeSession(account);

        Intent work = new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .putExtra(SyncService.EXTRA_SYNC_OPTIONS, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false));
        // as the system hands the queued sync to the service
        Method onHandleWork = SyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.setupService(SyncService.class), work);

        // moveToFirst is true only if the sync stored a row titled Groceries.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"title"}, "title=?", new String[]{"Groceries"}, null)) {
            assertTrue(c.moveToFirst());
        }
    }

    // ----- steps

    /** The sign-in screen, once it holds the service's profiles. */
    private static LandingActivityV7 landing() {
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // Waits until the activity reports valid bootstrap info, that is, until it has loaded the
        // local service's profiles.
        await(landing::hasValidBootstrapInfo);
        return landing;
    }

    /** A new email on the landing page, its password on the registration page, up to the captcha's image. */
    private CaptchaFragment<?> signUpToTheCaptcha(LandingActivityV7 landing, String email) {
        View page = landing.getBobLandingFragment().getView();
        ((TextView) page.findViewById(R.id.landing_email)).setText(email);
        page.findViewById(R.id.continue_button).performClick();
        // the registration page opens with the email filled in
        await(() -> landing.getStateFragment().getPageFragment(0) != null && email.equals(landing.getRegistrationFragment().getEmail()));

        RegistrationFragment<?> registration = landing.getRegistrationFragment();
        // The fragment's password field is reached directly as a field.
        registration.passwordEdit.setText("secret12");
        registration.getView().findViewById(R.id.landing_registration_button).performClick();
        // the service asks for a captcha; its page opens and loads one
        QueuedWork.runLastOnEvernoteService();
        await(() -> landing.getSupportFragmentManager().findFragmentByTag(LandingActivity.CAPTCHA_FRAGMENT_TAG) != null);
        CaptchaFragment<?> captcha = (CaptchaFragment<?>) landing.getSupportFragmentManager()
                .findFragmentByTag(LandingActivity.CAPTCHA_FRAGMENT_TAG);
        // Runs the captcha page's request for an image.
        QueuedWork.runLastOnEvernoteService();
        await(() -> captcha.getView().findViewById(R.id.captcha).getVisibility() == View.VISIBLE);
        // Exactly one captcha is open here; callers rely on this when they read index 0.
        assertEquals(1, service.getState().openCaptchas().size());
        return captcha;
    }

    /**
     * Types the text and presses confirm; the caller runs the queued work afterwards.
     */
    private static void answer(CaptchaFragment<?> captcha, String text) {
        ((TextView) captcha.getView().findViewById(R.id.edit_captcha)).setText(text);
        captcha.getView().findViewById(R.id.confirm).performClick();
    }

    /** The password sign-in's own call, as the sign-in page makes it. */
    private static AbstractAccount signIn(String username, String password) {
        EvernoteSession.AuthExtras credentials = new EvernoteSession.AuthExtras();
        credentials.username = username;
        credentials.password = password;
        // the service's profiles, as the sign-in screen loads them
        BootstrapProfileManager.getInstance().setBootstrapWrapper(
                EvernoteService.getBootstrapInfo(null, null, null).subscribeOn(Schedulers.io()).blockingGet());
        // Runs the sign-in on this thread and returns an intent whose extras carry the status and
        // any error.
        Intent result = LandingActivity.signIn(RuntimeEnvironment.getApplication(), credentials);
        // Status 1 marks success; on failure the error extra becomes the assertion's message.
        assertEquals(result.getStringExtra("error"), 1, result.getIntExtra("status", 0));
        return AppLocator.accountManager().getAccountFromIntent(result);
    }

    /**
     * True only for a showing AlertDialog whose message equals text; String.valueOf turns a null
     * message into "null" instead of throwing.
     */
    private static boolean latestMessage(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
    }

    /** Lets the screens run until the condition holds, for at most 30 s. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The time check comes before each idle round, so the test fails with this message
            // once 30 s pass.
            assertTrue("not reached in 30 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // await declares no checked exception, so an interrupt is wrapped in an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
    }
}
