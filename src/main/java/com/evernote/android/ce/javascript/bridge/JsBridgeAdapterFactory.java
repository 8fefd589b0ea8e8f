/*
 * Dagger factory that assembles a CeJsBridgeAdapter from seven injected dependencies, asking each
 * provider for a value on every get() call, so each call yields a new adapter.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.di.provides.ReleaseType;
import com.evernote.di.factory.EditorManager;
import com.evernote.sync.uri.UriSource;

import io.reactivex.Scheduler;

public final class JsBridgeAdapterFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeJsBridge> bridgeProvider;
  private final javax.inject.Provider<EditorManager> editorManagerProvider;
  private final javax.inject.Provider<TemplateUrlParams> templateUrlParamsProvider;
  private final javax.inject.Provider<Scheduler> schedulerProvider;
  private final javax.inject.Provider<UriSource> uriSourceProvider;
  private final javax.inject.Provider<ReleaseType> releaseTypeProvider;
  private final javax.inject.Provider<CeWebView> webViewProvider;

  /**
   * The parameter order here is not the field declaration order; callers must pass the bridge,
   * scheduler, URI source, editor manager, template parameters, release type and web view in this
   * sequence.
   */
  public JsBridgeAdapterFactory(javax.inject.Provider<CeJsBridge> bridgeProvider,
      javax.inject.Provider<Scheduler> schedulerProvider,
      javax.inject.Provider<UriSource> uriSourceProvider,
      javax.inject.Provider<EditorManager> editorManagerProvider,
      javax.inject.Provider<TemplateUrlParams> templateUrlParamsProvider,
      javax.inject.Provider<ReleaseType> releaseTypeProvider,
      javax.inject.Provider<CeWebView> webViewProvider) {
    this.bridgeProvider = bridgeProvider;
    this.schedulerProvider = schedulerProvider;
    this.uriSourceProvider = uriSourceProvider;
    this.editorManagerProvider = editorManagerProvider;
    this.templateUrlParamsProvider = templateUrlParamsProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.webViewProvider = webViewProvider;
  }

  /**
   * The return type is Object, so callers cast the result; whether the bridge or web view is
   * shared between adapters depends on how those providers are scoped, not on this factory.
   */
  @Override
  public Object get() {
    javax.inject.Provider<CeJsBridge> bridgeProvider = this.bridgeProvider;
    javax.inject.Provider<Scheduler> schedulerProvider = this.schedulerProvider;
    javax.inject.Provider<UriSource> uriSourceProvider = this.uriSourceProvider;
    javax.inject.Provider<EditorManager> editorManagerProvider = this.editorManagerProvider;
    javax.inject.Provider<TemplateUrlParams> templateUrlParamsProvider = this.templateUrlParamsProvider;
    javax.inject.Provider<ReleaseType> releaseTypeProvider = this.releaseTypeProvider;
    javax.inject.Provider<CeWebView> webViewProvider = this.webViewProvider;
    // The arguments are resolved left to right in the same order as this constructor's parameters,
    // so a provider that fails stops construction before the later providers are asked.
    return new CeJsBridgeAdapter(bridgeProvider.get(), schedulerProvider.get(), uriSourceProvider.get(), editorManagerProvider.get(), templateUrlParamsProvider.get(), releaseTypeProvider.get(), webViewProvider.get());
  }
}
