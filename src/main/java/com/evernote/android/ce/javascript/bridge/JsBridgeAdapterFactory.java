package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.di.provides.ReleaseType;
import com.evernote.di.factory.EditorManager;
import com.evernote.sync.uri.UriSource;

import i.a.a0;

public final class JsBridgeAdapterFactory implements f.c.b {
  private final j.a.a<CeJsBridge> bridgeProvider;
  private final j.a.a<EditorManager> configProvider;
  private final j.a.a<TemplateUrlParams> eventProvider;
  private final j.a.a<a0> schedulerProvider;
  private final j.a.a<UriSource> sessionProvider;
  private final j.a.a<ReleaseType> storageProvider;
  private final j.a.a<CeWebView> webViewProvider;

  /**
   * The constructor's parameter order differs from the field order. Callers must match this order,
   * because several parameters share provider types.
   */
  public JsBridgeAdapterFactory(j.a.a<CeJsBridge> bridgeProvider,
      j.a.a<a0> schedulerProvider,
      j.a.a<UriSource> sessionProvider,
      j.a.a<EditorManager> configProvider,
      j.a.a<TemplateUrlParams> eventProvider,
      j.a.a<ReleaseType> storageProvider,
      j.a.a<CeWebView> webViewProvider) {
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
    j.a.a<CeJsBridge> bridgeProvider = this.bridgeProvider;
    j.a.a<a0> schedulerProvider = this.schedulerProvider;
    j.a.a<UriSource> sessionProvider = this.sessionProvider;
    j.a.a<EditorManager> configProvider = this.configProvider;
    j.a.a<TemplateUrlParams> eventProvider = this.eventProvider;
    j.a.a<ReleaseType> storageProvider = this.storageProvider;
    j.a.a<CeWebView> webViewProvider = this.webViewProvider;
    // The arguments follow the adapter constructor's order, not the field order. All seven
    // providers are resolved on every get() call.
    return new CeJsBridgeAdapter(bridgeProvider.get(), schedulerProvider.get(), sessionProvider.get(), configProvider.get(), eventProvider.get(), storageProvider.get(), webViewProvider.get());
  }
}
