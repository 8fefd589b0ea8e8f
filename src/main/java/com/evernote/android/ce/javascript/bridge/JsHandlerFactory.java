/*
 * Dagger factory that builds a new JavascriptBridge around the CeWebView the provider returns at
 * each get() call, keeping no instance between calls.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

public final class JsHandlerFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeWebView> webViewProvider;

  public JsHandlerFactory(javax.inject.Provider<CeWebView> webViewProvider) {
    this.webViewProvider = webViewProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<CeWebView> webViewProvider = this.webViewProvider;
    return new JavascriptBridge(webViewProvider.get());
  }
}
