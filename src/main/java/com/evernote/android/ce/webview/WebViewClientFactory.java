/*
 * Dagger factory that builds a new SchedulingWebViewCreator on every get() call from the Context
 * and Scheduler its providers return.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

public final class WebViewClientFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<Scheduler> schedulerProvider;

  /**
   * The context comes first and the scheduler second, the same order in which the creator's
   * constructor receives them.
   */
  public WebViewClientFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<Context> contextProvider = this.contextProvider;
    javax.inject.Provider<Scheduler> schedulerProvider = this.schedulerProvider;
    return new SchedulingWebViewCreator(contextProvider.get(), schedulerProvider.get());
  }
}
