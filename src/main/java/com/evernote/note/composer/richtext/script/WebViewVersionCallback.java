/*
 * Receives the result of a WebView version lookup as an RxJava BiConsumer. On error it logs the
 * throwable; otherwise it records the user agent and Chromium version as diagnostics metadata,
 * tracks both as analytics events with value 0, and logs the version.
 */
package com.evernote.note.composer.richtext.script;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.DiagnosticsReporter;

import io.reactivex.functions.BiConsumer;

class WebViewVersionCallback implements BiConsumer<WebViewVersion, Throwable> {

    final CeWebView webView;
    final String userAgent;

    WebViewVersionCallback(CeWebView webView, String userAgent) {
        this.webView = webView;
        this.userAgent = userAgent;
    }

    @Override
    public void accept(WebViewVersion webViewVersion, Throwable throwable) throws Exception {
        // A non-null throwable takes this branch alone, so webViewVersion is only read when no
        // error arrived.
        if(throwable != null){
            RichTextComposerCe.CE_LOGGER.e("Couldn't read webview version", throwable);
        } else {
            String version = webViewVersion.getVersion();
            DiagnosticsReporter.addMetadata("WebView UA", userAgent);
            DiagnosticsReporter.addMetadata("Chromium version", version);
            EventTracker2.trackEvent("internal_android_ce", "userAgent", userAgent, 0L);
            EventTracker2.trackEvent("internal_android_ce", "chromiumVersion", version, 0L);
            RichTextComposerCe.CE_LOGGER.i("Chromium WebView v" + version, null);
        }
    }
}
