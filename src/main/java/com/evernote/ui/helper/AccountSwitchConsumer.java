/*
 * Handles the user id resolved for a deep link. It switches to that account only when an activity
 * is in the foreground and the account differs from the current one, then always launches the
 * intent and closes the broker activity.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.client.AbstractAccount;

import io.reactivex.functions.Consumer;

import static com.evernote.util.AppLocator.accountManager;
import static com.evernote.util.AppLocator.visibility;

class AccountSwitchConsumer implements Consumer<Integer> {

    final URIBrokerActivity activity;
    final Intent intent;

    AccountSwitchConsumer(final URIBrokerActivity activity, final Intent intent
    ) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void accept(final Integer accountId) throws Exception {
        AbstractAccount currentAccount = accountManager().getCurrentAccount();
        AbstractAccount targetAccount = accountManager().accountById(accountId);
        // A null target, meaning no account has that id, leaves the current account in place.
        if (visibility().getForegroundActivity() != null && targetAccount != null && !currentAccount.equals(targetAccount)) {
            accountManager().switchAccount(targetAccount);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
