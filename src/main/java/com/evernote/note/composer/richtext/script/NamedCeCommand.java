/*
 * Holds a ready-made script string and returns it unchanged from toScript, leaving the id to
 * ScriptCommand.
 */
package com.evernote.note.composer.richtext.script;

public class NamedCeCommand
        extends ScriptCommand {

    private final String name;

    protected NamedCeCommand(String name, int id) {
        super(id);
        this.name = name;
    }

    @Override
    public String toScript() {
        return name;
    }
}
