/*
 * Attaches verbose logging to a WebView on internal builds. On other builds enableDebugLogging
 * logs an error and returns early. Otherwise it enables debugging of web contents and installs one
 * WebChromeClient and one WebViewRenderClient subclass whose overrides log the event under the
 * caller's tag, then defer to the superclass. A WebView holds only one client of each kind, so
 * this replaces clients set earlier, and clients set later replace these. The only decision taken
 * away from the superclass is URL overriding, which goes to a UrlOverrideCallback.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.WebViewRenderClient;

import app.text.TextHelpers;

/**
 * Helper for debugging WebView
 */
public class WebViewDebugHelper {

    /**
     * Used for setup and for the chrome-client events; the view-client overrides log through
     * WebViewRenderClient.log instead.
     */
    protected static final TaggedLogger log = TaggedLogger.forClass(WebViewDebugHelper.class);

    public static void enableDebugLogging(@NonNull final WebView webView, @NonNull final String tag,
            final @NonNull UrlOverrideCallback callback) {
        // Non-internal builds are logged here and the rest of the setup is skipped.
        if (!(AppLocator.features().isInternalBuild())) {
            log.error("enableDebugLogging - called on non-internal build!", null);
            return;
        }

        ErrorReporter.canUseNativeHandler();
        // setWebContentsDebuggingEnabled is static and affects every WebView in the process. An
        // exception is only logged, so the client setup below still runs.
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (Exception thrown) {
            log.warn(tag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ",
                    thrown);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView that this client handled the console message, with
            // its text, line number and source logged here.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                log.debug(tag + "/onConsoleMessage - consoleMessage = " + consoleMessage.message() +
                        "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);
                return true;
            }

            // The JavaScript dialog overrides log null values as the text "null" and return the
            // superclass result, so dialog behaviour stays as it was.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                log.debug(tag + "/onJsAlert - url = " + (url != null ? url : "null" ) +
                        "; message = " + (message != null ? message : "null") +
                        "; result = " + result, null);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                log.debug(tag + "/onJsBeforeUnload - url = " + (url != null ? url : "null" ) +
                        "; message = " + (message != null ? message : "null") +
                        "; result = " + result, null);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                log.debug(tag + "/onJsConfirm - url = " + (url != null ? url : "null" ) +
                        "; message = " + (message != null ? message : "null") +
                        "; result = " + result, null);
                return super.onJsConfirm(view, url, message, result);
            }

            // Unlike the other dialog callbacks, the prompt's result object is not logged, only
            // the default value.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                log.debug(tag + "/onJsPrompt - url = " + (url != null ? url : "null") +
                        "; message = " + (message != null ? message : "null") +
                        "; defaultValue = " + (defaultValue != null ? defaultValue : "null"), null);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                log.debug(tag + "/onProgressChanged - newProgress = " + newProgress, null);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                log.debug(new StringBuilder().append(tag).append("/onReceivedTitle - title = ").append(title).toString(),
                        null);
                super.onReceivedTitle(view, title);
            }
        });

        // Extending WebViewRenderClient keeps whatever it adds, since each override below ends by
        // calling super.
        webView.setWebViewClient(new WebViewRenderClient() {

            // Logs each URL the WebView is about to navigate to. A non-null callback then decides,
            // where true keeps the WebView from loading the URL; without one the superclass
            // decides.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TextHelpers.logConcatError("shouldOverrideUrlLoading - url = ", url, WebViewRenderClient.log, null);
                if (callback != null) {
                    return callback.shouldOverrideUrl(view, url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Only non-null URLs are logged, with the reload flag added by
            // TextHelpers.logAppendedBoolean.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (url != null) {
                    TextHelpers.logAppendedBoolean(new StringBuilder().append(tag).append("/doUpdateVisitedHistory - url = ").
                            append(url).append("; isReload = "), isReload, WebViewRenderClient.log, null);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // The two Messages are the WebView's replies for not resending and for resending the
            // form. They are only logged here, and the superclass handles them.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                if (dontResend != null) {
                    WebViewRenderClient.log.debug(tag + "/onFormResubmission - dontResend = " + dontResend.toString(), null);
                }

                if (resend != null) {
                    WebViewRenderClient.log.debug(tag + "/onFormResubmission - resend = " + resend.toString(), null);
                }
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onLoadResource - url = ").append(url).toString(),
                        null);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onPageFinished - url = ").append(url).toString(),
                        null);
                super.onPageFinished(view, url);
            }

            // A null request skips both the ErrorReporter call and the log line, but the request
            // still reaches the superclass.
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                if (request != null) {
                    ErrorReporter.canUseCrashListener();
                    WebViewRenderClient.log.debug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" +
                            request.getPort(), null);
                }
                super.onReceivedClientCertRequest(view, request);
            }

            // Logs the request's method, URL and headers when the request is non-null.
            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request != null) {
                    ErrorReporter.canUseCrashListener();
                    WebViewRenderClient.log.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; "
                            + request.getUrl() + "; " + request.getRequestHeaders(), null);
                }

                if (error != null) {
                    // WebResourceError's code and description getters exist only from API 23, so
                    // the error is logged only when isMarshmallowOrLater reports true.
                    if (ErrorReporter.isMarshmallowOrLater()) {
                        WebViewRenderClient.log.debug(tag + "/onReceivedError - error = " + error.getErrorCode() + "; "
                                + error.getDescription(), null);
                    }
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                    String realm) {
                if (host != null) {
                    WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onReceivedHttpAuthRequest - host = ")
                            .append(host).toString(), null);
                }

                if (realm != null) {
                    WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onReceivedHttpAuthRequest - host = ")
                            .append(realm).toString(), null);
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            // Unlike onReceivedError, ErrorReporter.canUseCrashListener runs here even when the
            // request is null; the error line logs the HTTP status code and reason phrase.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                ErrorReporter.canUseCrashListener();
                if (request != null) {
                    WebViewRenderClient.log.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; "
                            + request.getUrl() + "; " + request.getRequestHeaders(), null);
                }

                if (errorResponse != null) {
                    WebViewRenderClient.log.debug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; "
                            + errorResponse.getReasonPhrase(), null);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Realm, account and args each get their own log line, only when non-null.
            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                if (realm != null) {
                    WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onReceivedLoginRequest - realm = ")
                            .append(realm).toString(), null);
                }

                if (account != null) {
                    WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onReceivedLoginRequest - account = ")
                            .append(account).toString(), null);
                }

                if (args != null) {
                    WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/onReceivedLoginRequest - args = ").
                            append(args).toString(), null);
                }
                
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            // Only the error is logged; the choice to proceed or cancel is left to the superclass
            // call with the handler.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error != null) {
                    WebViewRenderClient.log.debug(tag + "/onReceivedSslError - error = " + error.toString(), null);
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                WebViewRenderClient.log.debug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale, null);
                super.onScaleChanged(view, oldScale, newScale);
            }

            // Logs every resource URL this string variant receives and returns the superclass
            // result unchanged, keeping its choice of whether to supply a response.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebViewRenderClient.log.debug(new StringBuilder().append(tag).append("/shouldInterceptRequest - url = ").
                        append(url).toString(), null);
                return super.shouldInterceptRequest(view, url);
            }

            // Key events are only logged; whether the app takes the key is left to the superclass.
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                if (event != null) {
                    WebViewRenderClient.log.debug(tag + "/shouldOverrideKeyEvent - event = " + event.toString(), null);
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }

    /**
     * Implemented by the caller to decide URL overrides. Its result is returned directly from
     * shouldOverrideUrlLoading, so true means the app handled the URL and the WebView does not
     * load it.
     */
    public interface UrlOverrideCallback {
        boolean shouldOverrideUrl(WebView view, String url);
    }
}
