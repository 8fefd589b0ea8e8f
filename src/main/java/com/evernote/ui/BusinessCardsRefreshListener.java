/*
 * Preference click handler that makes the business cards fragment refresh its cards.
 */
package com.evernote.ui;

import android.preference.Preference;

class BusinessCardsRefreshListener implements Preference.OnPreferenceClickListener {
    final BusinessCardsPreferenceFragment fragment;

    BusinessCardsRefreshListener(BusinessCardsPreferenceFragment businessCardsPreferenceFragment) {
        this.fragment = businessCardsPreferenceFragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.fragment.refreshCards();
        // Returning true tells the preference that the click was handled.
        return true;
    }
}
