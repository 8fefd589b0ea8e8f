package com.evernote.ui;

import android.view.View;

import com.evernote.location.LocationHelper;

/**
 * The two country buttons of the country choice screen: the tapped one (the guessed country or
 * the locale's) becomes the confirmed country, and the screen closes.
 */
class CountryClickListener implements View.OnClickListener {

    final CountryChoiceActivity activity;
    final String guess;
    final String locale;

    CountryClickListener(CountryChoiceActivity activity, String guess, String locale) {
        this.activity = activity;
        this.guess = guess;
        this.locale = locale;
    }

    @Override
    public void onClick(View v) {
        String country = v.getId() == com.obnevio.voicenote.R.id.guessed_country ? guess : locale;
        CountryChoiceActivity.logger.info("user confirmed country " + country, null);
        LocationHelper.setConfirmedCountry(activity, country);
        activity.finish();
    }
}
