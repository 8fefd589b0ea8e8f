package com.evernote.sync.engine;

import com.evernote.account.Notebook;

/** Makes the notebook restrictions a screen uses until the real ones are read. */
public final class RestrictionsFactory {

    private RestrictionsFactory() {
    }

    /** Restrictions that refuse nothing (no flag set). */
    public static Notebook createDefault() {
        return new Notebook();
    }
}
