/*
 * A settings page's base: once attached it keeps its host under the types that host has, and
 * getAccount reads the account from that host, or from the account manager's default when the host
 * is not a lockable settings screen.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceFragment;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.util.AppLocator;

/** A page of the settings, shown by EvernotePreferenceActivity. */
public abstract class EvernotePreferenceFragment extends PreferenceFragment {

    protected EvernotePreferenceActivity activity;
    protected LockablePreferenceActivity preferenceActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each field stays null unless the host is of its type; an EvernotePreferenceActivity host
        // fills both, since that class extends LockablePreferenceActivity.
        Activity host = getActivity();
        if (host instanceof LockablePreferenceActivity) {
            preferenceActivity = (LockablePreferenceActivity) host;
        }
        if (host instanceof EvernotePreferenceActivity) {
            activity = (EvernotePreferenceActivity) host;
        }
    }

    public AbstractAccount getAccount() {
        return preferenceActivity != null ? preferenceActivity.getAccount()
                : AppLocator.accountManager().getAccountOrDefault(null);
    }

    /** The same account under the name that the preference click listeners use. */
    public AbstractAccount getAppAccount() {
        return getAccount();
    }
}
