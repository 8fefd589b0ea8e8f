package com.evernote.trial.access;

import com.evernote.client.AbstractAccount;

/**
 * A rule that checks account is premium.
 */
public class AccountPremiumRule implements AccessRule {

    private final AbstractAccount account;

    /**
     * Initializes AccountRule.
     *
     * @param account current user account
     */
    public AccountPremiumRule(AbstractAccount account) {
        this.account = account;
    }

    @Override
    public boolean isAllowed(TrialFeature featureName) {
        // Ignores the feature; a premium account allows every feature.
        return account.getSessionInfo().isPremium();
    }

}
