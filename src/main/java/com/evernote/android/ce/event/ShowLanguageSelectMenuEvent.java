package com.evernote.android.ce.event;

/** The user picks the language of the code block at pos; index is the current one. */
public class ShowLanguageSelectMenuEvent extends CeEvent {
    public java.util.List<CodeBlockLanguage> languages;
    public int pos;
    public int index;

    public ShowLanguageSelectMenuEvent() {}

    public ShowLanguageSelectMenuEvent(java.util.List<CodeBlockLanguage> languages, int pos, int index) {
        this.languages = languages;
        this.pos = pos;
        this.index = index;
    }
}
