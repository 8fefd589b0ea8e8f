package com.evernote.ui;

import com.evernote.client.AbstractAccount;

/**
 * Keeps the account that a screen works on; an account change event replaces it.
 */
public class AppAccountProviderPlugin {

    /** A screen or view that names the account it works on. */
    public interface AccountProvider {
        AbstractAccount getAccount();
    }

    private AbstractAccount account;

    public AppAccountProviderPlugin(AbstractAccount account) {
        this.account = account;
    }

    public AbstractAccount getAccount() {
        return account;
    }

    void onAccountChanged(AbstractAccount account, boolean shouldRefreshUi) {
        this.account = account;
    }
}
