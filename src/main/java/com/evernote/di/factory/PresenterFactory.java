/*
 * Builds a new EditorManager on every get call, pulling a fresh value from each of four providers
 * at that moment. The providers are stored as given and only read inside get, so nothing is
 * resolved at construction time.
 */
package com.evernote.di.factory;

import android.content.Context;

import com.evernote.android.ce.webview.WebViewVersionChecker;
import com.evernote.di.provides.ReleaseType;
import com.evernote.ce.editor.DynamicEditorData;

import app.inject.Factory;
import javax.inject.Provider;

public final class PresenterFactory implements Factory<EditorManager> {
    private final Provider<DynamicEditorData> cacheProvider;
    private final Provider<Context> contextProvider;
    private final Provider<WebViewVersionChecker> webViewProvider;
    private final Provider<ReleaseType> sessionProvider;

    public PresenterFactory(Provider<Context> contextSource, Provider<WebViewVersionChecker> webViewSource,
                            Provider<ReleaseType> sessionSource, Provider<DynamicEditorData> cacheSource) {
        this.contextProvider = contextSource;
        this.webViewProvider = webViewSource;
        this.sessionProvider = sessionSource;
        this.cacheProvider = cacheSource;
    }

    @Override
    public EditorManager get() {
        // Each call creates a separate manager; nothing is cached between calls.
        return new EditorManager(contextProvider.get(), webViewProvider.get(), sessionProvider.get(), cacheProvider.get());
    }
}
