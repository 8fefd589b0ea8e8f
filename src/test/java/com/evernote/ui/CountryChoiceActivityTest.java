/*
 * Sets the default locale to US and stores FR as the guessed country with nothing confirmed, so
 * the country choice screen offers both. It checks the two button labels, that the guess stands
 * before any tap, and that tapping the locale's button confirms US and closes the screen.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Button;

import com.evernote.location.LocationHelper;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The country choice screen, when the guessed country and the locale's country differ. */
@RunWith(RobolectricTestRunner.class)
public class CountryChoiceActivityTest {

    @Test
    public void theTappedCountryBecomesTheConfirmedOne() {
        // The default locale is JVM-wide, so later tests in the same JVM also see US.
        Locale.setDefault(Locale.US);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CountryGuessed", "FR").remove("CountryUserConfirmed").commit();

        CountryChoiceActivity activity = Robolectric.buildActivity(CountryChoiceActivity.class).setup().get();
        // Because the guess and the locale's country differ, the screen stays open to ask.
        assertFalse(activity.isFinishing());
        Button guessed = activity.findViewById(R.id.guessed_country);
        Button locale = activity.findViewById(R.id.locale_country);
        assertEquals(LocationHelper.getCountryName("FR"), guessed.getText().toString());
        assertEquals(LocationHelper.getCountryName("US"), locale.getText().toString());
        // until the user confirms one, the guess stands
        assertEquals("FR", LocationHelper.getCountryCode(activity));

        locale.performClick();

        assertEquals("US", LocationHelper.getCountryCode(activity));
        // A single tap both confirms the country and closes the screen.
        assertTrue(activity.isFinishing());
    }
}
