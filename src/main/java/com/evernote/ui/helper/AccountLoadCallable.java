package com.evernote.ui.helper;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;

import java.util.concurrent.Callable;

import static com.evernote.util.AppLocator.defaultAccount;

/**
 * Resolves the account that owns the notebook with this key, as the user id that the switch takes.
 */
class AccountLoadCallable implements Callable<Integer> {

    final URIBrokerActivity activity;
    final String key;

    AccountLoadCallable(final URIBrokerActivity activity, final String key
    ) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public Integer call() throws Exception {
        // blockingGet waits for the lookup to finish, so this call must run off the main thread.
        return AccountUtils.INSTANCE.getUserId((AbstractAccount) defaultAccount().getLinkedProvider().observeAccountsWithNotebook(key).blockingFirst());
    }
}
