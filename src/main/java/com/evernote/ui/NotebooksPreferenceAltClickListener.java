/*
 * Opens the offline notebook stack for an account when the preference is clicked. For a local-only
 * account with a valid session, the personal account is resolved and used. Otherwise, or if
 * resolution returns null, the given account is used.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;

class NotebooksPreferenceAltClickListener
        implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final AbstractAccount account;

    NotebooksPreferenceAltClickListener(NotebooksPreferenceFragment fragment, AbstractAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AbstractAccount resolvedAccount = this.account.getSessionInfo().isSessionValid() && this.account.isLocalOnly() ? AccountUtils.resolvePersonalAccount(this.account) : null;
        AbstractAccount targetAccount = resolvedAccount == null ? this.account : resolvedAccount;
        NotebooksPreferenceFragment.startOfflineNotebookStack(this.fragment, targetAccount);
        return true;
    }

}
