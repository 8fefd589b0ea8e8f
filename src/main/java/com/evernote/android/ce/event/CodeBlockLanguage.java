package com.evernote.android.ce.event;

/** A language that a code block can be set to: the name shown and the alias the editor takes. */
public class CodeBlockLanguage {
    public String name;
    public String alias;

    public CodeBlockLanguage() {}

    public CodeBlockLanguage(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }
}
