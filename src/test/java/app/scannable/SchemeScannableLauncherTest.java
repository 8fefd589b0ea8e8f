/*
 * Checks that a view link naming a user other than the signed-in one goes through the link broker
 * in three stages. First the app's launcher screen is brought forward. After a short wait on the
 * main looper, a dialog asks whether to switch accounts. Tapping its positive button starts the
 * preferences activity on the account info fragment. Everything runs on Robolectric's paused main
 * looper, so each stage must be run by idling that looper before it can be seen.
 */
package app.scannable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;

import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.LoginStateChangeReceiverTest;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A scanning app's link back after a payment, opened through the app's link broker. */
@RunWith(RobolectricTestRunner.class)
public class SchemeScannableLauncherTest {

    @Before
    public void setUp() {
        // Runs before the test signs user 6106 in, so the sign-in is made against a freshly reset
        // component locator.
        AppLocator.resetComponent();
    }

    @Test
    public void aLinkForAnotherUserAsksToSwitchAccountsAndSwitchOpensTheAccountSettings() {
        Application app = RuntimeEnvironment.getApplication();
        LoginStateChangeReceiverTest.trackActivitiesOf(app);
        AccountInfoPreferenceFragmentTest.signIn(6106);
        // the link names its user by the MD5 of the user id: here not the signed-in one
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("evervoicenote://openWithScannable?userId=0123456789abcdef0123456789abcdef&offerCode=S1"))
                .setClass(app, URIBrokerActivity.class);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only the component is compared: the broker's first start is the launcher's, and the
        // dialog is not there yet.
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

        // On a paused looper idle() runs only the messages already due, so 500 ms of looper time
        // is passed here for the broker's delayed step to post the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_scanner_inconsistent_account_btn_switch),
                ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the settings start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The launcher's start was already taken off the queue above, so the next one is the
        // settings screen.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(EvernotePreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(AccountInfoPreferenceFragment.class.getName(),
                settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }
}
