/*
 * Exercises the pin lock screen with Robolectric in three cases: a lockable settings screen opened
 * after the app sat in the background past the timeout, the two-step setup mode, and a return from
 * the setup compared with a real trip out of the app. Tests that depend on lock state reset the
 * locator and clear PinLockHandler's private static sStarted set by reflection. That static state
 * outlives a single test in one JVM. The pin screen is read by layout position, with the pin field
 * as the first child of its root LinearLayout and the submit control as the second. Time is moved
 * on by idling the main looper for two minutes.
 */
package com.evernote.ui.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ActivityLifecycleTracker;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pin screen over a lockable screen opened while the pin lock is on. */
@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest {

    @Test
    public void aLockableScreenAsksForThePinFirstAndOnlyTheRightPinUnlocks() throws Exception {
        AppLocator.resetComponent();
        // the JVM keeps the screens that earlier tests started and never stopped
        Field started = PinLockHandler.class.getDeclaredField("sStarted");
        // The field is private, so access must be opened before reading it; get(null) works
        // because the field is static.
        started.setAccessible(true);
        ((Set<?>) started.get(null)).clear();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4302);
        // The lock is enabled with a known pin before backgrounding, so the timeout has a lock to
        // trigger.
        PinLockHelper.enable("1357");
        // the app goes to the background and stays there past the timeout
        PinLockHelper.backgrounded();
        // Advances the main looper's clock by two minutes, which the test expects to exceed the
        // lock timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();

        // Opening settings must start the pin screen at once; that intent is then built into a
        // real PinLockActivity to type into.
        Intent pinIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), pinIntent.getComponent().getClassName());
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, pinIntent).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) pin.findViewById(android.R.id.content)).getChildAt(0);
        EditText field = (EditText) root.getChildAt(0);
        assertEquals(pin.getString(R.string.pinlock_enter_pin), field.getHint().toString());
        field.setText("1111");
        root.getChildAt(1).performClick();
        // A wrong pin leaves the screen open and puts the wrong-pin error on the field instead of
        // finishing.
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.pinlock_wrong_pin), field.getError().toString());
        field.setText("1357");
        root.getChildAt(1).performClick();
        // Only the matching pin finishes with RESULT_OK, and afterwards shouldLock is false, so
        // the unlocked app is not asked again straight away.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertFalse(PinLockHelper.shouldLock());
    }

    @Test
    public void theSetupSaysWhatToTypeAndWhatWasWrong() {
        Intent setupIntent = new Intent(RuntimeEnvironment.getApplication(), PinLockActivity.class).putExtra("MODE", PinLockActivity.MODE_SET);
        PinLockActivity setup = Robolectric.buildActivity(PinLockActivity.class, setupIntent).setup().get();
        EditText field = (EditText) ((LinearLayout) ((android.view.ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(setup.getString(R.string.pinlock_enter_new_pin), field.getHint().toString());

        // submit returns false when an entry is rejected; a two-digit pin fails as too short,
        // while the four-digit one below is accepted and moves to the confirmation step.
        assertFalse(setup.submit("12"));
        assertEquals(setup.getString(R.string.pinlock_pin_too_short), field.getError().toString());
        assertTrue(setup.submit("4826"));
        assertEquals(setup.getString(R.string.pinlock_enter_pin_again), field.getHint().toString());
        // A differing confirmation fails, shows the mismatch error and puts the new-pin hint back,
        // so the setup starts again from its first entry.
        assertFalse(setup.submit("4827"));
        assertEquals(setup.getString(R.string.pinlock_pins_differ), field.getError().toString());
        assertEquals(setup.getString(R.string.pinlock_enter_new_pin), field.getHint().toString());
    }

    @Test
    public void comingBackFromThePinSetupDoesNotLockButLeavingTheAppDoes() throws Exception {
        AppLocator.resetComponent();
        Field started = PinLockHandler.class.getDeclaredField("sStarted");
        started.setAccessible(true);
        ((Set<?>) started.get(null)).clear();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4303);
        // the app's count of its started screens, as its locator keeps it for this Application
        new ActivityLifecycleTracker(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        ActivityController<EvernotePreferenceActivity> settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup();

        // the PIN row opens the pin setup over settings, which stops once it shows
        Intent setupIntent = new Intent(RuntimeEnvironment.getApplication(), PinLockActivity.class).putExtra("MODE", PinLockActivity.MODE_SET);
        ActivityController<PinLockActivity> setup = Robolectric.buildActivity(PinLockActivity.class, setupIntent).setup();
        // Settings is paused and stopped only after the setup is built, the order Android uses
        // when one activity covers another.
        settings.pause().stop();
        // Two equal entries confirm the pin and finish the setup.
        setup.get().submit("4826");
        setup.get().submit("4826");
        assertTrue(setup.get().isFinishing());
        // The setup has finished but not yet stopped, so one screen of the app is still started
        // through these two minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settings.restart().resume();
        setup.pause().stop().destroy();
        // Returning to settings starts no pin screen, because leaving for the setup did not count
        // as the app going to the background.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        // Home, then the launcher brings settings back past the timeout: it asks for the pin
        settings.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settings.restart().resume();
        // Resuming past the timeout makes settings start the pin screen.
        Intent pinIntent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), pinIntent.getComponent().getClassName());
    }
}
