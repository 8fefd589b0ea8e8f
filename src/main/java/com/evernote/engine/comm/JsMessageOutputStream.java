/*
 * Acts as a write-only Thrift transport that collects serialized bytes in memory. On flush, it
 * delivers them to the page in a WebView by loading a javascript: URL that calls handleFromNative
 * with the bytes Base64-encoded. Writes may come from any thread and are synchronized on this
 * object. flush reposts itself to the main looper when called from another thread, because the
 * WebView is driven from the UI thread. read and close do nothing, so traffic flows only toward
 * JavaScript.
 */
package com.evernote.engine.comm;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.evernote.logging.tagged.TaggedLogger;

import java.io.ByteArrayOutputStream;

public class JsMessageOutputStream extends com.evernote.thrift.transport.TTransport {

    protected static final TaggedLogger logger = TaggedLogger.forClass(JsMessageOutputStream.class);

    /**
     * Handler bound to the main looper; flush uses it to move onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private WebView webView;

    private ByteArrayOutputStream buffer;

    public JsMessageOutputStream(WebView webView) {
        this.webView = webView;
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void close() {
        // not implemented
    }

    @Override
    public void flush() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            logger.debug("flush - called on non-UI thread, dispatching call onto the UI thread", null);

            // The reposted flush runs later and sends whatever has been written by then, not only
            // the bytes present now.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });

            return;
        }

        if (webView == null) {
            logger.error("flush - mWebView is null; aborting!", null);
            return;
        }

        // An empty buffer sends nothing, so a second flush with no writes since the first is a
        // no-op.
        if (buffer.size() == 0) {
            logger.warn("flush - mPendingMessage is empty; aborting flush!", null);
        } else {
            StringBuffer jsCallbackBuffer = new StringBuffer("javascript:handleFromNative(\"");

            String thriftMessage;
            // The snapshot and the buffer swap happen under the same lock as write, so each
            // concurrent write lands wholly in this message or in the next one.
            synchronized (this) {
                // NO_WRAP keeps the encoding on one line with no newline characters, so it fits
                // inside the quoted JS string literal. Base64 output never contains quotes or
                // backslashes.
                thriftMessage = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP);

                // re-initialize the buffer
                buffer = new ByteArrayOutputStream();
            }

            jsCallbackBuffer.append(thriftMessage).append("\")");

            String jsCallback = jsCallbackBuffer.toString();

            logger.debug("flush - writing to js:" + jsCallback, null);

            long startHandlerMs = System.currentTimeMillis();
            webView.loadUrl(jsCallback);
            long endHandlerMs = System.currentTimeMillis();

            logger.debug("flush - handleFromNative took ms: " + (endHandlerMs - startHandlerMs), null);
        }
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws com.evernote.thrift.transport.TTransportException {
        // not implemented
        return 0;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws com.evernote.thrift.transport.TTransportException {
        synchronized (this) {
            buffer.write(bytes, offset, length);
        }
    }

}
