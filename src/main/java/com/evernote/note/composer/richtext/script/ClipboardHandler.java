package com.evernote.note.composer.richtext.script;

/**
 * Pastes the clipboard into the editor when the page asks for it.
 */
public interface ClipboardHandler {

    /** Stands for the paste request of the page while the clipboard is read. */
    interface PasteListener {
    }

    /** Pastes the clipboard's content, as plain text when plainText is set. */
    void paste(boolean plainText, PasteListener listener);
}
