/*
 * Sends messages to a tagged logger depending on a flag fixed at class load, which is the negation
 * of isCustomBuild. When the flag is set, private text is never logged and logPrivate logs only
 * the public message at debug level. Otherwise the private message is logged as a "PVT" warning.
 */
package com.evernote.breadcrumbs;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;

public class PrivateLog
{
    private static final boolean devBuild;
    
    static {
        // XOR with true negates the value, so the flag is true only when isCustomBuild returns
        // false.
        devBuild = (Evernote.isCustomBuild() ^ true);
    }
    
    public static void logPrivateWarning(final TaggedLogger taggedLogger, final String s) {
        if (PrivateLog.devBuild) {
            return;
        }
        TextHelpers.logConcatWarning("PVT", s, taggedLogger, null);
    }
    
    public static void logPrivate(final TaggedLogger taggedLogger, final String privateMessage, final String publicMessage) {
        if (PrivateLog.devBuild) {
            taggedLogger.debug(publicMessage, null);
        }
        else {
            logPrivateWarning(taggedLogger, privateMessage);
        }
    }
}
