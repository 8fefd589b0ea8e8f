package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

/**
 * Each get() call creates a new bridge for the web view the provider currently supplies.
 */
public final class JsHandlerFactory implements f.c.b {
  private final j.a.a<CeWebView> webViewProvider;

  public JsHandlerFactory(j.a.a<CeWebView> webViewProvider) {
    this.webViewProvider = webViewProvider;
  }

  @Override
  public Object get() {
    j.a.a<CeWebView> webViewProvider = this.webViewProvider;
    return new JavascriptBridge(webViewProvider.get());
  }
}
