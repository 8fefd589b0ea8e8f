/*
 * Opens the offline notebook stack when the preference is clicked, preferring the resolved
 * business account for an active account with a valid session. If either check fails or no
 * business account is resolved, the given account is used.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;

class NotebooksPreferenceClickListener
        implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final AbstractAccount account;

    NotebooksPreferenceClickListener(NotebooksPreferenceFragment fragment, AbstractAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AbstractAccount resolvedAccount = this.account.getSessionInfo().isSessionValid() && this.account.isActive() ? AccountUtils.resolveBusinessAccount(this.account) : null;
        AbstractAccount targetAccount = resolvedAccount == null ? this.account : resolvedAccount;
        NotebooksPreferenceFragment.startOfflineNotebookStack(this.fragment, targetAccount);
        return true;
    }

}
