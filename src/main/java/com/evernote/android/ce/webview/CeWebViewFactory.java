/*
 * Dagger factory that produces a WebViewVersionChecker, not a web view, built from the Context,
 * WebViewCreator and Scheduler that its providers return on each get() call.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

public final class CeWebViewFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<Scheduler> schedulerProvider;
  private final javax.inject.Provider<WebViewCreator> webViewCreatorProvider;

  /**
   * The web view creator provider comes second here but is passed second to the checker too. The scheduler
   * comes last in both.
   */
  public CeWebViewFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<WebViewCreator> webViewCreatorProvider,
      javax.inject.Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.webViewCreatorProvider = webViewCreatorProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * No instance is kept, so every call creates a new checker, and the Object result must be cast
   * by the caller; the fields are declared in a different order from the one in which they are
   * passed.
   */
  @Override
  public Object get() {
    javax.inject.Provider<Context> contextProvider = this.contextProvider;
    javax.inject.Provider<WebViewCreator> webViewCreatorProvider = this.webViewCreatorProvider;
    javax.inject.Provider<Scheduler> schedulerProvider = this.schedulerProvider;
    return new WebViewVersionChecker(contextProvider.get(), webViewCreatorProvider.get(), schedulerProvider.get());
  }
}
