/*
 * Handles the click on the account-deletion preference. It records an analytics event, then stops
 * early when the network check reports no connection, and otherwise picks one of three paths from
 * the session info. Two paths set the activity's expungeUserType to a localized label and open
 * dialog 14; the third starts the account verification screen directly.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.voicenote.R;

class AccountExpungeClickListener
        implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;

    AccountExpungeClickListener(AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The event is tracked before the network check, so it is recorded even when the click
        // goes no further.
        EventTracker2.track("delete_account", "delete_account_entr_click", " ", null);
        if (AccountInfoPreferenceFragment.checkNetworkUnavailable(this.fragment)) {
            // Returning true marks the click as consumed even though nothing else happens.
            return true;
        }
        // Branch order matters: when isNotEvernoteAccount() is false, the business check is never
        // reached; that check only decides between the business label and the verification screen.
        if (!this.fragment.getAccount().getSessionInfo().isNotEvernoteAccount()) {
            this.fragment.activity.expungeUserType = this.fragment.activity.getString(R.string.expunge_user_evernote_type);
            this.fragment.activity.showDialog(14);
        } else if (this.fragment.getAccount().getSessionInfo().isBusinessAccount()) {
            this.fragment.activity.expungeUserType = this.fragment.activity.getString(R.string.expunge_user_business_type);
            this.fragment.activity.showDialog(14);
        } else {
            LockablePreferenceActivity lockablePreferenceActivity = this.fragment.activity;
            lockablePreferenceActivity.startActivity(VerifyAccountActivity.createIntent(lockablePreferenceActivity));
        }
        return true;
    }

}
