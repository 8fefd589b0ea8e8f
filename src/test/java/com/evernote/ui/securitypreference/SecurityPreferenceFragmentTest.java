/*
 * Opens the security settings for a signed-in account with no pin and checks that they start the
 * pin screen in set mode at once. The lock must turn on only after the same pin is entered twice.
 * The pin screen is read by layout position, with the field as the first child of its root and the
 * submit control as the second, and each entry is sent by a click.
 */
package com.evernote.ui.securitypreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AppLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pin settings, opened from the account page's pin entry while no pin is set. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPreferenceFragmentTest {

    @Test
    public void withNoPinTheSettingsAskForANewPinTwiceAndTurnTheLockOn() {
        // Resets the locator component so no pin or account state from earlier tests is seen.
        AppLocator.resetComponent();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4301);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SecurityPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();

        // With no pin set, merely opening the security page must start the pin screen.
        Intent pinIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), pinIntent.getComponent().getClassName());
        assertEquals(PinLockActivity.MODE_SET, pinIntent.getIntExtra("MODE", 0));

        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, pinIntent).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) pin.findViewById(android.R.id.content)).getChildAt(0);
        EditText field = (EditText) root.getChildAt(0);
        field.setText("2468");
        root.getChildAt(1).performClick();
        // After one entry the screen stays open and the feature is still off, so a single entry
        // never enables the lock.
        assertFalse(pin.isFinishing());
        assertFalse(PinLockHelper.isFeatureEnabled());
        field.setText("2468");
        root.getChildAt(1).performClick();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(PinLockHelper.isFeatureEnabled());
        // After the matching second entry the screen finishes with RESULT_OK, the feature is on,
        // and checkPin accepts the pin that was typed.
        assertTrue(PinLockHelper.checkPin("2468"));
    }
}
