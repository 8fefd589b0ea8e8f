package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.shared.editor.commands.CommandDispatcher;

import i.a.a0;

public final class JsBridgeFactory implements f.c.b {
  private final j.a.a<CommandDispatcher> commandProvider;
  private final j.a.a<TemplateUrlParams> contextProvider;
  private final j.a.a<CeJavascriptEventParser> parserProvider;
  private final j.a.a<JavascriptBridge> handlerProvider;
  private final j.a.a<a0> workerProvider;
  private final j.a.a<CeWebView> webViewProvider;

  /**
   * The parameter order is the one the generated wiring passes. Keep it if parameters are
   * reordered.
   */
  public JsBridgeFactory(j.a.a<CommandDispatcher> commandProvider,
      j.a.a<CeWebView> webViewProvider,
      j.a.a<TemplateUrlParams> contextProvider,
      j.a.a<JavascriptBridge> handlerProvider,
      j.a.a<a0> workerProvider,
      j.a.a<CeJavascriptEventParser> parserProvider) {
    this.commandProvider = commandProvider;
    this.webViewProvider = webViewProvider;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
    this.workerProvider = workerProvider;
    this.parserProvider = parserProvider;
  }

  @Override
  public Object get() {
    j.a.a<CommandDispatcher> commandProvider = this.commandProvider;
    j.a.a<CeWebView> webViewProvider = this.webViewProvider;
    j.a.a<TemplateUrlParams> contextProvider = this.contextProvider;
    j.a.a<JavascriptBridge> handlerProvider = this.handlerProvider;
    j.a.a<a0> workerProvider = this.workerProvider;
    j.a.a<CeJavascriptEventParser> parserProvider = this.parserProvider;
    // The handler provider is passed through unresolved, so the bridge can obtain its handler
    // lazily. The other providers are resolved immediately.
    return new CeJsBridge(commandProvider.get(), webViewProvider.get(), contextProvider.get(), handlerProvider, workerProvider.get(), parserProvider.get());
  }
}
