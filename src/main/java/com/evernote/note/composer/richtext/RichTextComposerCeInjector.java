package com.evernote.note.composer.richtext;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.shared.editor.TemplateApplier;
import com.evernote.sync.account.AccountStore;

import f.b;

/**
 * Dependency setters that write straight into the composer's fields. They must run before the
 * composer uses those fields.
 */
public final class RichTextComposerCeInjector implements b<RichTextComposerCe> {
    public static void injectEditorRepository(RichTextComposerCe instance, TemplateApplier editorRepository) {
        instance.editorRepository = editorRepository;
    }

    public static void injectEventParser(RichTextComposerCe instance, CeJavascriptEventParser eventParser) {
        instance.eventParser = eventParser;
    }

    public static void injectEditorSetup(RichTextComposerCe instance, AccountStore editorSetup) {
        instance.editorSetup = editorSetup;
    }
}
