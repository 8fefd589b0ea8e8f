package com.evernote.note.composer.richtext.script;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of commands that the script executor turns into JavaScript.
 */
public abstract class ScriptCommand {

    private final int id;

    /**
     * Shared counter that subclasses may use to hand out ids; the shutdown sentinel uses
     * Integer.MIN_VALUE instead.
     */
    protected static final AtomicInteger idCounter = new AtomicInteger();

    protected ScriptCommand(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Convert to the JavaScript string which execute this command. This should
     * be implemented in each subclass to match the method names and parameters
     * of this Edtior's JS functions.
     *
     * @return JS you can execute to make RTE do this command.
     */
    abstract String toScript();

}
