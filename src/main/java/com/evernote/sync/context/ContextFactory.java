/*
 * Builds a new ContextStore on every get call, fetching the Context from the provider at that
 * moment rather than holding one.
 */
package com.evernote.sync.context;

import android.content.Context;

import app.inject.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ContextFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return new ContextStore(contextProvider.get());
  }
}
