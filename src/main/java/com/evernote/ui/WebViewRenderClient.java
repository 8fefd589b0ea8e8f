/*
 * WebViewClient base class that handles the loss of a WebView render process. Each loss is logged
 * and reported as an exception carrying the WebView user agent and the concrete class name. The
 * platform callback is split into a crash path and a kill path, which subclasses can override to
 * change the return value.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;

public class WebViewRenderClient extends WebViewClient {
    protected static final TaggedLogger log = TaggedLogger.forClass(WebViewRenderClient.class);
    /** The same logger under the name that subclasses use. */
    protected static final TaggedLogger logger = log;

    protected boolean onRenderCrashed() {
        log.error("The WebView rendering process crashed!. " + getClass().getName(), null);
        ErrorReporter.reportException(new Exception("WebView " + ErrorReporter.getWebViewUserAgent(Evernote.getAppContext()) + " Render CRASHED: " + getClass().getName()));
        // Returning false from onRenderProcessGone tells the platform the loss was not handled,
        // and the app process is then killed.
        return false;
    }

    protected boolean onRenderKilled() {
        log.error("System killed the WebView rendering process to reclaim memory. " + getClass().getName(), null);
        ErrorReporter.reportException(new Exception("WebView " + ErrorReporter.getWebViewUserAgent(Evernote.getAppContext()) + " Render GONE: " + getClass().getName()));
        // True tells the platform the app handled the loss, so the app keeps running, but this
        // WebView instance must not be used again.
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // didCrash is false when the system killed the renderer to reclaim memory, and that case
        // goes to onRenderKilled.
        return !detail.didCrash() ? onRenderKilled() : onRenderCrashed();
    }
}
