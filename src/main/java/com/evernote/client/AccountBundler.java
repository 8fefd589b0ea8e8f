/*
 * Stores an account in a Bundle as its integer id and restores it by looking that id up, falling
 * back to the default account when the lookup returns null.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.AppLocator;

public class AccountBundler implements Bundler<AbstractAccount>
{
    @Override
    @NonNull
    public AbstractAccount get(@NonNull String key, @NonNull Bundle bundle)
    {
        AbstractAccount acc = AppLocator.accountManager().findAccountById(bundle.getInt(key, Integer.MIN_VALUE));
        return acc == null ? AppLocator.accountManager().getDefaultAccount() : acc;
    }

    @Override
    public void put(@NonNull String key, @NonNull AbstractAccount acc, @NonNull Bundle bundle)
    {
        bundle.putInt(key, AccountUtils.getAccountId(acc));
    }
}
