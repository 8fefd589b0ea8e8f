/*
 * Drives the account settings page through Robolectric to check that its set-password row leads,
 * through a confirmation dialog, to a web screen at the one-click password address kept in the
 * account's session. The test signs an account in and stores that address on its session. It then
 * opens the preference activity on the account page, with the account carried in the intent.
 * Finally it clicks the row, confirms the dialog and reads the next started activity.
 */
package com.evernote.ui.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.WebActivity;
import com.evernote.util.AppLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The set-password offer on the account page, for an account that signed in without a password. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordDialogFragmentTest {

    @Test
    public void anAccountWithoutPasswordIsOfferedItsSetPasswordPage() {
        // Resets the locator component so the account manager looked up below holds this test's
        // account, not state left by earlier tests in the same JVM.
        AppLocator.resetComponent();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4303);
        account.getSessionInfo().setOneClickPasswordUrl("https://www.example.com/SetPassword?k=1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // Taking the first fragment relies on EXTRA_SHOW_FRAGMENT having put the account page
        // first in the activity's fragment manager.
        AccountInfoPreferenceFragment page = (AccountInfoPreferenceFragment) settings.getFragmentManager().getFragments().get(0);

        Preference setPassword = page.findPreference("SET_PASSWORD");
        setPassword.getOnPreferenceClickListener().onPreferenceClick(setPassword);
        // Idling the main looper runs work posted to it, such as a fragment transaction commit, so
        // the dialog fragment is in place before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        SetPasswordDialogFragment offer = (SetPasswordDialogFragment) settings.getFragmentManager()
                .findFragmentByTag(SetPasswordDialogFragment.TAG);
        assertNotNull(offer);
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so anything the positive button posts has run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent page2 = shadowOf(settings).getNextStartedActivity();
        assertNotNull(page2);
        assertEquals(WebActivity.class.getName(), page2.getComponent().getClassName());
        // The address reaches the web screen as a parcelable extra, and its string form must equal
        // the stored address exactly.
        assertEquals("https://www.example.com/SetPassword?k=1", page2.getParcelableExtra("EXTRA_URI").toString());
    }
}
