package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.AbstractAccount;
import com.evernote.di.provides.ReleaseType;
import com.evernote.di.factory.EditorManager;
import com.evernote.sync.account.AccountStore;
import com.evernote.sync.uri.UriSource;

/**
 * Provider that builds a new TemplateGalleryViewModel on each get() from eight injected providers.
 */
public final class TemplateGalleryViewModelFactory implements f.c.b {

    final private j.a.a<CeOpenLinkParser> openLinkParserProvider;
    final private j.a.a<ReleaseType> contentProvider;
    final private j.a.a<UriSource> sessionHelperProvider;
    final private j.a.a<PathCommand> presenterProvider;
    final private j.a.a<EditorManager> repositoryProvider;
    final private j.a.a<AccountStore> preferencesProvider;
    final private j.a.a<AbstractAccount> accountProvider;
    final private j.a.a<NoteData> noteDataProvider;

    /**
     * Each provider is kept and only called in get(), so every view model gets values fetched at
     * that time.
     */
    public TemplateGalleryViewModelFactory(j.a.a<CeOpenLinkParser> openLinkParserProvider, j.a.a<ReleaseType> contentProvider, j.a.a<UriSource> sessionHelperProvider, j.a.a<PathCommand> presenterProvider, j.a.a<EditorManager> repositoryProvider, j.a.a<AccountStore> preferencesProvider, j.a.a<AbstractAccount> accountProvider, j.a.a<NoteData> noteDataProvider) {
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
        // The arguments must stay in the order of the view model constructor. Several have the
        // same shape, so a swap would not always fail to compile.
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
