/*
 * Forwards each message the page writes to its JavaScript console into the app's "Javascript"
 * tagged logger, turning the console level into an Android log priority.
 */
package com.evernote.note.composer.richtext.script;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;

public class CeConsoleChromeClient
        extends WebChromeClient {

    protected static final TaggedLogger LOG = TextHelpers.newNamedLogger("Javascript", "tag", "Javascript", null);

    // forwards javascript console output to the app log
    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        // Levels other than DEBUG, WARNING and ERROR (LOG, TIP) keep this INFO default.
        int priority = Log.INFO;
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                priority = Log.DEBUG;
                break;
            case WARNING:
                priority = Log.WARN;
                break;
            case ERROR:
                priority = Log.ERROR;
                break;
        }
        LOG.log(priority, consoleMessage.message());
        // True tells WebView the message was handled here, so it does not also print it through
        // its default handling.
        return true;
    }
}
