/*
 * Opens the settings activity directly on the appearance fragment through EXTRA_SHOW_FRAGMENT,
 * then drives the follow-system switch by calling its change listener. Turning following on must
 * remove the manual dark-mode list from the page, and turning it off must bring the list back. The
 * final value check reads the list reference taken before the toggles, and it expects the stored
 * light choice to be unchanged.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;

import com.evernote.ui.EvernoteListPreference;
import com.evernote.ui.EvernotePreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The appearance page of the settings, opened as the settings screen's appearance row opens it. */
@RunWith(RobolectricTestRunner.class)
public class DarkModePreferenceFragmentTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        com.evernote.util.AppLocator.resetComponent();
    }

    @Test
    public void followingTheSystemHidesTheManualChoice() {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity show the named fragment instead of its
        // header list, which is how the appearance row reaches it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DarkModePreferenceFragment.class.getName());
        EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // The page is the first fragment in the activity's framework fragment manager, which is
        // the one the extra made it add.
        DarkModePreferenceFragment page = (DarkModePreferenceFragment) activity.getFragmentManager().getFragments().get(0);

        // the stored choice (light, not following the system) is what the page shows
        TwoStatePreference followSystem = (TwoStatePreference) page.findPreference("SWITCH_FOLLOW_SYSTEM");
        EvernoteListPreference darkMode = (EvernoteListPreference) page.findPreference("SWITCH_DARK_MODE");
        assertFalse(followSystem.isChecked());
        assertEquals("light", darkMode.getValue());

        // Calling the listener instead of clicking tests only how the page reacts. The switch's
        // own checked state is not changed by this call.
        followSystem.getOnPreferenceChangeListener().onPreferenceChange(followSystem, true);
        assertNull(page.findPreference("SWITCH_DARK_MODE"));

        followSystem.getOnPreferenceChangeListener().onPreferenceChange(followSystem, false);
        // Finding the key again shows that turning following off restores the manual choice to the
        // page.
        assertNotNull(page.findPreference("SWITCH_DARK_MODE"));
        assertEquals("light", darkMode.getValue());
    }
}
