/*
 * Dagger factory that builds a new CeJavascriptEventParser on every get() call, passing it the
 * Moshi instance the injected provider returns at that moment.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

public final class CeJavascriptEventParserFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserFactory(javax.inject.Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<Moshi> moshiProvider = this.moshiProvider;
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
