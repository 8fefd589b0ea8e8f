package com.evernote.note.composer.richtext.script;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.WebViewRenderClient;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class CeWebViewClient
        extends WebViewRenderClient {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(CeWebViewClient.class);

    private final Map<String,String> corsHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    private final String svgMimeType = "image/svg+xml";
    private final String androidResPrefix = "http://androidres";
    /**
     * Supplies the note guid for resourceid lookups and receives render errors.
     */
    @NonNull
    private RichTextComposerCe composer;

    public CeWebViewClient(@NonNull RichTextComposerCe composer) {
        this.composer = composer;
    }

    /**
     * Returning null lets WebView fetch the URL normally; any exception in the two branches is
     * logged and also ends in null.
     */
    private WebResourceResponse resolveResponse(Uri uri, int permissions) {
        if (uri != null && uri.toString()
                .startsWith(androidResPrefix)) {
            try {
                // The prefix check also passes URLs this replacement does not match; those are
                // parsed unchanged.
                String androidResUriString = uri.toString()
                        .replace("http://androidrescontent", "content:");
                Uri androidResUri = Uri.parse(androidResUriString);
                String pathSegments[] = androidResUri.getPath()
                        .split("/");
                // Only a path that splits into exactly seven pieces is served: segment 2 parsed as
                // an int, segment 3 compared with "linkednotes", segments 4 and 6 passed on; a
                // non-numeric segment 2 throws NumberFormatException, caught and logged below.
                if (pathSegments != null && pathSegments.length == 7) {
                    Uri resUri = EInkGlHelper.noteResourceUri(Integer.parseInt(pathSegments[2]), StringUtils.contentEquals(
                            pathSegments[3], "linkednotes"), pathSegments[4], pathSegments[6]);
                    // MIME type comes from the content resolver for the mapped URI, with UTF-8
                    // declared as encoding.
                    return new WebResourceResponse(Evernote.getAppContext()
                            .getContentResolver()
                            .getType(resUri), "UTF-8", Evernote.getAppContext()
                            .getContentResolver()
                            .openInputStream(resUri));
                } else {
                    return null;
                }
            } catch (Exception e) {
                LOG.e(TextHelpers.newBuilderWith("Can't load resource for uri: ")
                        .append(uri.toString())
                        .toString(), e);
            }
        } else if (uri != null && uri.toString().startsWith("resourceid://")) {
            try {
                LOG.d("###### getWebResourceResponse  url = " + uri.getPath() + ",,,,,,,," + uri.toString(), null);
                String resourceId = uri.getPath().replace("resourceid://", "");
                // Segment 0 is taken as resource guid and segment 1 as hash; fewer than two
                // segments throws ArrayIndexOutOfBoundsException, which the catch below logs.
                String[] pathSegments = resourceId.split("/");
                String resGuid = pathSegments[0];
                String hash = pathSegments[1];
                String noteGuid = composer.getNoteGuid();
                // The current account's user id scopes the provider URI to that user.
                final int accountId = AppLocator.accountManager().getAccount().getUserId();
                LOG.d("###### getWebResourceResponse  resourceId noteGuid = " + noteGuid + ",,,,resGuid = " + resGuid + ",,,,hash = " + hash, null);
                // The lookup goes by note guid and hash only; resGuid is used just for the log
                // line above.
                Uri requestUri = NoteProviderUris.userUriBuilder(accountId).appendPath("notes").appendPath(noteGuid).appendPath("hash").appendPath(hash).appendPath("resources").appendPath(noteGuid).build();
                InputStream inputStream = Evernote.getAppContext().getContentResolver().openInputStream(requestUri);
                return new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(requestUri), "UTF-8", inputStream);
            } catch (Exception e) {
                LOG.i("###### getWebResourceResponse error = " + e.getMessage(), null);
            }
        } else if (AppLocator.features().isDebugLoggingEnabled()) {
            LOG.d("getWebResourceResponse(): " + uri, null);
        }
        return null;
    }

    @Override
    protected boolean onRenderCrashed() {
        // After the superclass handling, the composer is told so it can recover; both render
        // handlers return true.
        super.onRenderCrashed();
        composer.handleRenderError();
        return true;
    }

    @Override
    protected boolean onRenderKilled() {
        super.onRenderKilled();
        composer.handleRenderError();
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LOG.d("Page did finish loading", null);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LOG.e(String.format("Error occurred: %s", description), null);
    }

    /**
     * The cast assumes this client is only attached to a CeWebView; any other view throws
     * ClassCastException.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        ((CeWebView) view).setCurrentScale(oldScale, newScale);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Both intercept overloads pass the same fixed second argument to resolveResponse.
        return resolveResponse(request.getUrl(), 2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LOG.d(String.format("shouldOverrideUrlLoading %s", request), null);
        // This request-based form defers to the superclass; only the String form applies the
        // file-only rule.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return resolveResponse(Uri.parse(url), 2);
    }

    // only file urls are loaded by the web view itself
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG.d(String.format("shouldOverrideUrlLoading %s", url), null);
        // A URL without a scheme makes getScheme return null; the NullPointerException is caught
        // and the method falls through to true.
        try {
            if (Uri.parse(url)
                    .getScheme()
                    .startsWith("file")) {
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // True means WebView does not load the URL itself.
        return true;
    }
}
