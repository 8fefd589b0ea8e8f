/*
 * Toggles the business-card preference's linked account. A click while linked signs out, clears
 * the stored credentials and resets the title to the sign-in text; otherwise it starts the auth
 * activity for a result.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.cardscan.CardScanProcessor;
import com.obnevio.voicenote.R;

class LinkedInPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final BusinessCardsPreferenceFragment fragment;

    final CardScanProcessor cardScanManager;

    /**
     * The preference whose title gets updated; it is captured at construction and used instead of
     * the clicked preference passed to onPreferenceClick.
     */
    final Preference preference;

    LinkedInPreferenceClickListener(BusinessCardsPreferenceFragment fragment,
                                    CardScanProcessor cardScanProcessor, Preference linkedInPreference) {
        this.fragment = fragment;
        this.cardScanManager = cardScanProcessor;
        this.preference = linkedInPreference;
    }

    public boolean onPreferenceClick(Preference preference) {
        if (this.cardScanManager.isLinkedInEnabled()) {
            this.cardScanManager.logoutAndClearCredentials();
            this.preference.setTitle(R.string.linked_in_pref_title_sign_in);
        } else {
            // Request code 9 lets the fragment recognise this result in its onActivityResult.
            fragment.startActivityForResult(LinkedInAuthActivity.createIntent(fragment.getAccount()), 9);
        }
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
