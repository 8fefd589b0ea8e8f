package com.evernote.android.ce.webview;

import android.content.Context;

import i.a.a0;

public final class CeWebViewFactory implements f.c.b {
  private final j.a.a<Context> contextProvider;
  private final j.a.a<a0> schedulerProvider;
  private final j.a.a<WebViewCreator> settingsProvider;

  /**
   * The settings provider comes second here but is passed second to the checker too. The scheduler
   * comes last in both.
   */
  public CeWebViewFactory(j.a.a<Context> contextProvider,
      j.a.a<WebViewCreator> settingsProvider,
      j.a.a<a0> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Object get() {
    j.a.a<Context> contextProvider = this.contextProvider;
    j.a.a<WebViewCreator> settingsProvider = this.settingsProvider;
    j.a.a<a0> schedulerProvider = this.schedulerProvider;
    return new WebViewVersionChecker(contextProvider.get(), settingsProvider.get(), schedulerProvider.get());
  }
}
