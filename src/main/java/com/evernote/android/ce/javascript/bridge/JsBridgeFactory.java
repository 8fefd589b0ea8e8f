package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.common.editor.javascript.CeJsInitializer;

import io.reactivex.Scheduler;

public final class JsBridgeFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeJsInitializer> commandProvider;
  private final javax.inject.Provider<TemplateUrlParams> contextProvider;
  private final javax.inject.Provider<CeJavascriptEventParser> parserProvider;
  private final javax.inject.Provider<JavascriptBridge> handlerProvider;
  private final javax.inject.Provider<Scheduler> workerProvider;
  private final javax.inject.Provider<CeWebView> webViewProvider;

  /**
   * The parameter order is the one the generated wiring passes. Keep it if parameters are
   * reordered.
   */
  public JsBridgeFactory(javax.inject.Provider<CeJsInitializer> commandProvider,
      javax.inject.Provider<CeWebView> webViewProvider,
      javax.inject.Provider<TemplateUrlParams> contextProvider,
      javax.inject.Provider<JavascriptBridge> handlerProvider,
      javax.inject.Provider<Scheduler> workerProvider,
      javax.inject.Provider<CeJavascriptEventParser> parserProvider) {
    this.commandProvider = commandProvider;
    this.webViewProvider = webViewProvider;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
    this.workerProvider = workerProvider;
    this.parserProvider = parserProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<CeJsInitializer> commandProvider = this.commandProvider;
    javax.inject.Provider<CeWebView> webViewProvider = this.webViewProvider;
    javax.inject.Provider<TemplateUrlParams> contextProvider = this.contextProvider;
    javax.inject.Provider<JavascriptBridge> handlerProvider = this.handlerProvider;
    javax.inject.Provider<Scheduler> workerProvider = this.workerProvider;
    javax.inject.Provider<CeJavascriptEventParser> parserProvider = this.parserProvider;
    // The handler provider is passed through unresolved, so the bridge can obtain its handler
    // lazily. The other providers are resolved immediately.
    return new CeJsBridge(commandProvider.get(), webViewProvider.get(), contextProvider.get(), handlerProvider, workerProvider.get(), parserProvider.get());
  }
}
