package com.evernote.android.ce.webview;

import android.content.Context;

import i.a.a0;

/**
 * The context and scheduler are resolved on every get() call, so each call builds a new creator.
 */
public final class WebViewClientFactory implements f.c.b {
  private final j.a.a<Context> contextProvider;
  private final j.a.a<a0> schedulerProvider;

  public WebViewClientFactory(j.a.a<Context> contextProvider,
      j.a.a<a0> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Object get() {
    j.a.a<Context> contextProvider = this.contextProvider;
    j.a.a<a0> schedulerProvider = this.schedulerProvider;
    return new SchedulingWebViewCreator(contextProvider.get(), schedulerProvider.get());
  }
}
