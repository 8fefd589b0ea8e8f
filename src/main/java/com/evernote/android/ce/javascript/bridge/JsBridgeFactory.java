/*
 * Dagger factory for CeJsBridge: each get() call resolves the initializer, web view, template
 * parameters, scheduler and event parser, and builds a new bridge from them.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.common.editor.javascript.CeJsInitializer;

import io.reactivex.Scheduler;

public final class JsBridgeFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeJsInitializer> ceJsInitializerProvider;
  private final javax.inject.Provider<TemplateUrlParams> templateUrlParamsProvider;
  private final javax.inject.Provider<CeJavascriptEventParser> parserProvider;
  private final javax.inject.Provider<JavascriptBridge> javascriptBridgeProvider;
  private final javax.inject.Provider<Scheduler> javascriptSchedulerProvider;
  private final javax.inject.Provider<CeWebView> webViewProvider;

  /**
   * The constructor takes the web view second and the parser last, whereas the fields declare the
   * parser third; only this parameter order matters to callers.
   */
  public JsBridgeFactory(javax.inject.Provider<CeJsInitializer> ceJsInitializerProvider,
      javax.inject.Provider<CeWebView> webViewProvider,
      javax.inject.Provider<TemplateUrlParams> templateUrlParamsProvider,
      javax.inject.Provider<JavascriptBridge> javascriptBridgeProvider,
      javax.inject.Provider<Scheduler> javascriptSchedulerProvider,
      javax.inject.Provider<CeJavascriptEventParser> parserProvider) {
    this.ceJsInitializerProvider = ceJsInitializerProvider;
    this.webViewProvider = webViewProvider;
    this.templateUrlParamsProvider = templateUrlParamsProvider;
    this.javascriptBridgeProvider = javascriptBridgeProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.parserProvider = parserProvider;
  }

  /**
   * Nothing is cached, so two calls give two bridges unless the providers themselves return shared
   * objects; callers cast the Object result.
   */
  @Override
  public Object get() {
    // The locals mirror the fields one to one, and the arguments below follow CeJsBridge's
    // parameter order, which is the same as this constructor's order.
    javax.inject.Provider<CeJsInitializer> ceJsInitializerProvider = this.ceJsInitializerProvider;
    javax.inject.Provider<CeWebView> webViewProvider = this.webViewProvider;
    javax.inject.Provider<TemplateUrlParams> templateUrlParamsProvider = this.templateUrlParamsProvider;
    javax.inject.Provider<JavascriptBridge> javascriptBridgeProvider = this.javascriptBridgeProvider;
    javax.inject.Provider<Scheduler> javascriptSchedulerProvider = this.javascriptSchedulerProvider;
    javax.inject.Provider<CeJavascriptEventParser> parserProvider = this.parserProvider;
    // The JavascriptBridge provider is passed through unresolved, so the bridge can obtain its handler
    // lazily. The other providers are resolved immediately.
    return new CeJsBridge(ceJsInitializerProvider.get(), webViewProvider.get(), templateUrlParamsProvider.get(), javascriptBridgeProvider, javascriptSchedulerProvider.get(), parserProvider.get());
  }
}
