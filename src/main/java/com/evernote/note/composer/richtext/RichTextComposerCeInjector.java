/*
 * Dagger members injector that fills three fields of a RichTextComposerCe. injectMembers calls get
 * on each provider and hands the result to the matching static setter, and each setter can also be
 * called on its own. The field names do not follow the types: editorRepository receives an
 * EditorManager and editorSetup receives an AccountStore. The setters assign the fields directly,
 * so the fields must be visible within this package.
 */
package com.evernote.note.composer.richtext;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.di.factory.EditorManager;
import com.evernote.sync.account.AccountStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RichTextComposerCeInjector implements MembersInjector<RichTextComposerCe> {
    private final Provider<EditorManager> editorRepositoryProvider;
    private final Provider<CeJavascriptEventParser> eventParserProvider;
    private final Provider<AccountStore> editorSetupProvider;

    public RichTextComposerCeInjector(Provider<EditorManager> editorRepositoryProvider,
                                      Provider<CeJavascriptEventParser> eventParserProvider,
                                      Provider<AccountStore> editorSetupProvider) {
        this.editorRepositoryProvider = editorRepositoryProvider;
        this.eventParserProvider = eventParserProvider;
        this.editorSetupProvider = editorSetupProvider;
    }

    @Override
    public void injectMembers(RichTextComposerCe instance) {
        // Fields are set in the order editorRepository, eventParser, editorSetup; a provider that
        // throws leaves the later fields unset.
        injectEditorRepository(instance, editorRepositoryProvider.get());
        injectEventParser(instance, eventParserProvider.get());
        injectEditorSetup(instance, editorSetupProvider.get());
    }

    public static void injectEditorRepository(RichTextComposerCe instance, EditorManager editorRepository) {
        instance.editorRepository = editorRepository;
    }

    public static void injectEventParser(RichTextComposerCe instance, CeJavascriptEventParser eventParser) {
        instance.eventParser = eventParser;
    }

    public static void injectEditorSetup(RichTextComposerCe instance, AccountStore editorSetup) {
        instance.editorSetup = editorSetup;
    }
}
