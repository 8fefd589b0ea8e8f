/*
 * Exposes the mind map page's load notification to its JavaScript as a NoteEditorBridge subclass
 * with no state of its own. When the page calls onMindmapViewLoaded, the bridge's initialize runs
 * with that name and all three flags false.
 */
package com.evernote.note.composer.richtext.script;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.client.AbstractAccount;

public class MindMapJavascriptInterface extends NoteEditorBridge {

    public MindMapJavascriptInterface(CeEditorContext composerContext, CeJavascriptEventParser eventParser,
                                      Handler handler, CeWebView webview,
                                      ClipboardHandler clipboardHandler, Activity activity, AbstractAccount account) {
        super(composerContext, eventParser, handler, webview, clipboardHandler, activity, account, null);
    }

    /**
     * Makes the method callable from page script; WebView invokes such methods on a background
     * thread, not the UI thread.
     */
    @JavascriptInterface
    public void onMindmapViewLoaded() {
        initialize("onMindmapViewLoaded", false, false, false);
    }
}
