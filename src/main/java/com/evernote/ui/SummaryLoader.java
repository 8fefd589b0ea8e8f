/*
 * Loads the summary text for the fragment's business card and shows it as the summary of the given
 * preference.
 */
package com.evernote.ui;

import android.preference.Preference;
import android.text.TextUtils;

class SummaryLoader implements Runnable {
    final BusinessCardsPreferenceFragment fragment;
    final Preference preference;

    SummaryLoader(BusinessCardsPreferenceFragment businessCardsPreferenceFragment, Preference preference) {
        this.fragment = businessCardsPreferenceFragment;
        this.preference = preference;
    }

    public void run() {
        String summary = this.fragment.account.businessHelper().getSummaryText(this.fragment.cardId, false);
        // If the lookup with false finds nothing, it is tried again with true.
        if (TextUtils.isEmpty(summary)) {
            summary = this.fragment.account.businessHelper().getSummaryText(this.fragment.cardId, true);
        }
        // An empty result leaves the preference's existing summary unchanged.
        if (!TextUtils.isEmpty(summary)) {
            final String str = summary;
            // setSummary is posted with runOnUiThread, so the view is updated on the UI thread
            // even when run executes on another thread.
            this.fragment.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SummaryLoader.this.preference.setSummary(str);
                }
            });
        }
    }
}
