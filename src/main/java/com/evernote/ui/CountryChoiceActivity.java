/*
 * Confirms which country to use by comparing a stored guess with the device locale's country. When
 * there is no guess, or it matches, the locale country is confirmed and the activity closes
 * without showing anything. Otherwise a dialog shows both country names as buttons that share one
 * listener, and back is disabled.
 */
package com.evernote.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evernote.location.LocationHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.Locale;

public class CountryChoiceActivity extends EvernoteActivity {

    protected static final TaggedLogger logger = TextHelpers.createWithMarker(CountryChoiceActivity.class.getSimpleName(), "tag", CountryChoiceActivity.class.getSimpleName(), null);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_dialog);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Guess stored earlier under this preference key; null means no guess was made.
        final String guess = prefs.getString("CountryGuessed", null);

        String locale = null;
        try {
            locale = Locale.getDefault().getCountry();
        } catch (Exception e) {
            logger.error("Error getting country from locale", e);
        }
        // An empty country code, as with a locale that has only a language, falls back to the US
        // code.
        if (TextUtils.isEmpty(locale)) {
            locale = Locale.US.getCountry();
        }

        if (guess == null) {
            LocationHelper.setConfirmedCountry(this, locale);
            logger.warn("Couldn't guess a country, so setting locale country as confirmed", null);
            finish();
            return;
        } else if (guess.equals(locale)) {
            LocationHelper.setConfirmedCountry(this, locale);
            logger.info("Country guess matched locale country so setting locale country as confirmed", null);
            finish();
            return;
        }

        // Reached only when the guess and the locale country differ, so the user must pick between
        // the two.
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.buttons).setVisibility(View.VISIBLE);

        Button b = (Button) findViewById(R.id.guessed_country);
        b.setText(LocationHelper.getCountryName(guess));

        b = (Button) findViewById(R.id.locale_country);
        b.setText(LocationHelper.getCountryName(locale));

        // One listener serves both buttons and receives both country codes.
        CountryClickListener listener = new CountryClickListener(this, guess, locale);
        findViewById(R.id.guessed_country).setOnClickListener(listener);
        findViewById(R.id.locale_country).setOnClickListener(listener);

    }

    /**
     * Back does nothing, so the dialog stays until a country button is handled.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

}
