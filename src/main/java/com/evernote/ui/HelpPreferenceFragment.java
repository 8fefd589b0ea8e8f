/*
 * Builds the help page from R.xml.help_preferences and makes its SUPPORT_ARTICLES row open, in
 * WebActivity, the support article address derived from the account's service URL.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evernote.weburl.WebUrls;
import com.obnevio.voicenote.R;

/**
 * The "help" settings page: opens the support articles of the account's service.
 */
public class HelpPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_preferences);

        // Returning true marks the click as handled.
        findPreference("SUPPORT_ARTICLES").setOnPreferenceClickListener(preference -> {
            String url = WebUrls.getSupportArticleUrl(getAccount().getInfo().getServiceUrl());
            startActivity(WebActivity.createWebIntent(getActivity(), Uri.parse(url)));
            return true;
        });
    }
}
