package com.evernote.sync.account;

import com.evernote.android.account.AccountManager;

import app.inject.Factory;

import javax.inject.Provider;

/**
 * Builds a fresh AccountStore per get, pulling the AccountManager from its provider each time.
 */
public final class AccountFactory implements Factory {
  private final Provider<AccountManager> accountProvider;

  public AccountFactory(final Provider<AccountManager> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public Object get() {
    return new AccountStore(accountProvider.get());
  }
}
