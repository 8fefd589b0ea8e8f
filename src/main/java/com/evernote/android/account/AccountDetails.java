package com.evernote.android.account;

/**
 * What the account layer knows of an app account: whose it is, whether it is a business account
 * or one kept only on this device, and its plan.
 */
public interface AccountDetails {
    int getUserId();

    boolean isBusiness();

    boolean isRemote();

    AccountPlan getAccountPlan();
}
