package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.di.provides.ReleaseType;
import com.evernote.di.factory.EditorManager;
import com.evernote.sync.uri.UriSource;

import io.reactivex.Scheduler;

public final class JsBridgeAdapterFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeJsBridge> bridgeProvider;
  private final javax.inject.Provider<EditorManager> configProvider;
  private final javax.inject.Provider<TemplateUrlParams> eventProvider;
  private final javax.inject.Provider<Scheduler> schedulerProvider;
  private final javax.inject.Provider<UriSource> sessionProvider;
  private final javax.inject.Provider<ReleaseType> storageProvider;
  private final javax.inject.Provider<CeWebView> webViewProvider;

  /**
   * The constructor's parameter order differs from the field order. Callers must match this order,
   * because several parameters share provider types.
   */
  public JsBridgeAdapterFactory(javax.inject.Provider<CeJsBridge> bridgeProvider,
      javax.inject.Provider<Scheduler> schedulerProvider,
      javax.inject.Provider<UriSource> sessionProvider,
      javax.inject.Provider<EditorManager> configProvider,
      javax.inject.Provider<TemplateUrlParams> eventProvider,
      javax.inject.Provider<ReleaseType> storageProvider,
      javax.inject.Provider<CeWebView> webViewProvider) {
    this.bridgeProvider = bridgeProvider;
    this.schedulerProvider = schedulerProvider;
    this.sessionProvider = sessionProvider;
    this.configProvider = configProvider;
    this.eventProvider = eventProvider;
    this.storageProvider = storageProvider;
    this.webViewProvider = webViewProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<CeJsBridge> bridgeProvider = this.bridgeProvider;
    javax.inject.Provider<Scheduler> schedulerProvider = this.schedulerProvider;
    javax.inject.Provider<UriSource> sessionProvider = this.sessionProvider;
    javax.inject.Provider<EditorManager> configProvider = this.configProvider;
    javax.inject.Provider<TemplateUrlParams> eventProvider = this.eventProvider;
    javax.inject.Provider<ReleaseType> storageProvider = this.storageProvider;
    javax.inject.Provider<CeWebView> webViewProvider = this.webViewProvider;
    // The arguments follow the adapter constructor's order, not the field order. All seven
    // providers are resolved on every get() call.
    return new CeJsBridgeAdapter(bridgeProvider.get(), schedulerProvider.get(), sessionProvider.get(), configProvider.get(), eventProvider.get(), storageProvider.get(), webViewProvider.get());
  }
}
