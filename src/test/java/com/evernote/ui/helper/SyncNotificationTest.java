/*
 * Sends the app's SD-card-changed broadcast carrying a signed-in account and checks that exactly
 * one SDCardChangedActivity start follows, for the same account. Building that activity must show
 * an alert with the mismatch message, and its positive button must finish the activity. The
 * receiver runs off the main thread, so the test polls the application's started-activity queue
 * every 20 ms up to 1500 times, then waits 200 ms more to confirm no second start appears.
 */
package com.evernote.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.SDCardChangedActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.BroadcastUtils;

/** The app's broadcast that the SD card holding the database changed opens the notice. */
@RunWith(RobolectricTestRunner.class)
public class SyncNotificationTest {

    @Before
    public void freshComponent() {
        // The locator's static component is rebuilt so only this test's account is registered.
        AppLocator.resetComponent();
    }

    @Test
    public void changedSdCardOpensTheNoticeOnceThatClosesWithItsDialog() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4104);
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent("com.obnevio.voicenote.action.SDCARD_CHANGED");
        // The account goes into the broadcast as an extra; the started intent must resolve back to
        // this same account.
        AppLocator.accountManager().putAccountExtra(broadcast, account);
        BroadcastUtils.sendEvernoteBroadcast(app, broadcast);
        // Idling the main looper lets the broadcast be dispatched to its receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // the receiver handles the broadcast on its own thread, after what earlier tests' broadcasts left on it
        Intent started = null;
        for (int i = 0; i < 1500 && started == null; i++) {
            Thread.sleep(20L);
            // Starts made from the application context are recorded on the application's shadow,
            // so they are read there and not from an activity.
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(SDCardChangedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(started));
        // the receiver takes the broadcast once: the notice opens once
        Thread.sleep(200L);
        // getNextStartedActivity removes each intent it returns, so null here means nothing else
        // was started in the 200 ms wait.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The activity is built from the captured intent so it sees the same account extra.
        SDCardChangedActivity activity = Robolectric.buildActivity(SDCardChangedActivity.class, started).setup().get();
        // The latest alert dialog is the one this activity showed during setup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sdcard_mismatch), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button is handled, the activity must be finishing.
        assertTrue(activity.isFinishing());
    }
}
