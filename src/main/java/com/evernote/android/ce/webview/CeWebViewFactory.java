package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

public final class CeWebViewFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<Scheduler> schedulerProvider;
  private final javax.inject.Provider<WebViewCreator> settingsProvider;

  /**
   * The settings provider comes second here but is passed second to the checker too. The scheduler
   * comes last in both.
   */
  public CeWebViewFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<WebViewCreator> settingsProvider,
      javax.inject.Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<Context> contextProvider = this.contextProvider;
    javax.inject.Provider<WebViewCreator> settingsProvider = this.settingsProvider;
    javax.inject.Provider<Scheduler> schedulerProvider = this.schedulerProvider;
    return new WebViewVersionChecker(contextProvider.get(), settingsProvider.get(), schedulerProvider.get());
  }
}
