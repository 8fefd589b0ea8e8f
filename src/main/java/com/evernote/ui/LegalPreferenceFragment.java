/*
 * Builds the legal settings screen from an XML preference resource and wires three entries to
 * destinations. The privacy policy and terms of service open in WebActivity at URLs derived from
 * the current account's service URL, while the notice entry opens InformationActivity. Each click
 * also records an analytics event, and each resume records a page view.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.weburl.WebUrls;
import com.obnevio.voicenote.R;

public class LegalPreferenceFragment extends EvernotePreferenceFragment {

    private static final TaggedLogger LOG = TaggedLogger.forClass(LegalPreferenceFragment.class);

    protected Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference calls below; each of the
        // three keys has to exist in this resource, or the lookup returns null and setting its
        // listener fails.
        addPreferencesFromResource(R.xml.legal_preferences);
        appContext = activity.getApplicationContext();

        findPreference("PRIVACY_POLICY").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The URL is rebuilt on every click from the account's service URL, so it follows
                // whichever service the account uses at that moment.
                String url = WebUrls.getVoiceNotePrivacyUrl(getAccount().getInfo().getServiceUrl());
                Intent i = WebActivity.createWebIntent(activity, Uri.parse(url));
                activity.startActivity(i);
                EventTracker2.trackEvent("settings", "legal", "view_privacy_policy", 0L);
                // Returning true marks the click as handled.
                return true;
            }
        });

        findPreference("NOTICE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(appContext, InformationActivity.class);
                activity.startActivity(intent);
                EventTracker2.trackEvent("settings", "support", "view_attributions", 0L);
                return true;
            }
        });

        findPreference("TERMS_OF_SERVICE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = WebUrls.getTermsOfServiceUrl(getAccount().getInfo().getServiceUrl());
                Intent i = WebActivity.createWebIntent(activity, Uri.parse(url));
                activity.startActivity(i);
                EventTracker2.trackEvent("settings", "support", "view_terms_service", 0L);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from one of the opened screens counts as another
        // view.
        EventTracker2.trackPageView("/legal");
    }
}
