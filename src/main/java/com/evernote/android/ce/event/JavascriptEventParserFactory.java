package com.evernote.android.ce.event;

import com.squareup.moshi.t;

/**
 * Builds a new parser on every get() call, using the Moshi instance from the provider at that
 * moment.
 */
public final class JavascriptEventParserFactory implements f.c.b {
  private final j.a.a<t> moshiProvider;

  public JavascriptEventParserFactory(j.a.a<t> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Object get() {
    j.a.a<t> moshiProvider = this.moshiProvider;
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
