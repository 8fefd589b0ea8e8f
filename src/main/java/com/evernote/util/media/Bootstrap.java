/*
 * Lazily creates one Bootstrap instance under the class lock; constructing it only calls
 * Evernote.getAppContext() and stores nothing.
 */
package com.evernote.util.media;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;

public class Bootstrap {
    static {
        TaggedLogger.forClass(Bootstrap.class);
    }

    private static Bootstrap instance = null;

    public static synchronized Bootstrap getInstance() {
        if (instance == null) {
            instance = new Bootstrap();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private Bootstrap() {
        Evernote.getAppContext();
    }
}
