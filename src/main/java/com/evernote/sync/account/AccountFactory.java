package com.evernote.sync.account;

import com.evernote.android.account.Account;

import app.inject.Factory;

import javax.inject.Provider;

/**
 * Builds a fresh AccountStore per get, pulling the Account from its provider each time.
 */
public final class AccountFactory implements Factory {
  private final Provider<Account> accountProvider;

  public AccountFactory(final Provider<Account> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public Object get() {
    return new AccountStore(accountProvider.get());
  }
}
