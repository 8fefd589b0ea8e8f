/*
 * Dagger factory that builds a TemplateGalleryViewModel from eight injected providers. The
 * constructor only stores the providers. Each get call pulls one value from every provider, in
 * constructor order, and passes them positionally to a new view model. Every call therefore yields
 * a fresh view model, while whether its dependencies are shared depends on how each provider is
 * scoped.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.AbstractAccount;
import com.evernote.di.provides.ReleaseType;
import com.evernote.di.factory.EditorManager;
import com.evernote.sync.account.AccountStore;
import com.evernote.sync.uri.UriSource;

public final class TemplateGalleryViewModelFactory implements dagger.internal.Factory {

    final private javax.inject.Provider<CeOpenLinkParser> openLinkParserProvider;
    final private javax.inject.Provider<ReleaseType> contentProvider;
    final private javax.inject.Provider<UriSource> sessionHelperProvider;
    final private javax.inject.Provider<PathCommand> presenterProvider;
    final private javax.inject.Provider<EditorManager> repositoryProvider;
    final private javax.inject.Provider<AccountStore> preferencesProvider;
    final private javax.inject.Provider<AbstractAccount> accountProvider;
    final private javax.inject.Provider<NoteData> noteDataProvider;

    /**
     * The argument order must match the TemplateGalleryViewModel constructor, because get forwards
     * the values by position, not by name.
     */
    public TemplateGalleryViewModelFactory(javax.inject.Provider<CeOpenLinkParser> openLinkParserProvider, javax.inject.Provider<ReleaseType> contentProvider, javax.inject.Provider<UriSource> sessionHelperProvider, javax.inject.Provider<PathCommand> presenterProvider, javax.inject.Provider<EditorManager> repositoryProvider, javax.inject.Provider<AccountStore> preferencesProvider, javax.inject.Provider<AbstractAccount> accountProvider, javax.inject.Provider<NoteData> noteDataProvider) {
        this.openLinkParserProvider = openLinkParserProvider;
        this.contentProvider = contentProvider;
        this.sessionHelperProvider = sessionHelperProvider;
        this.presenterProvider = presenterProvider;
        this.repositoryProvider = repositoryProvider;
        this.preferencesProvider = preferencesProvider;
        this.accountProvider = accountProvider;
        this.noteDataProvider = noteDataProvider;
    }

    @Override
    public Object get() {
        // Providers are resolved on every call rather than cached, so no dependency is requested
        // before the first get.
        return new TemplateGalleryViewModel(
                openLinkParserProvider.get(),
                contentProvider.get(),
                sessionHelperProvider.get(),
                presenterProvider.get(),
                repositoryProvider.get(),
                preferencesProvider.get(),
                accountProvider.get(),
                noteDataProvider.get());
    }
}
