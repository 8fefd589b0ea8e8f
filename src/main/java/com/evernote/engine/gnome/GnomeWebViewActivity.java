/*
 * Shows the engine's choice screen in a WebView with JavaScript on. The intent always carries the
 * account; the two-argument createIntent adds nothing else, while the four-argument one adds the
 * base URL and HTML. In onCreate, HTML in the intent is shown at once; without it, GnomeEngine is
 * asked to load the manage-devices page and calls back into show. Every page link passes through
 * handleLink, which closes the screen, logs out, or opens an app screen. The destroyed flag is
 * shared between onDestroy and the engine's callback.
 */
package com.evernote.engine.gnome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.AppLocator;

/**
 * The gnome engine's choice screen: the HTML that the engine loaded, shown under its base URL; or,
 * opened without it, the "Manage connected devices" screen that the engine loads for the account.
 * The screen's links (close, log out) and the app's deep links are handled here; others load in it.
 */
public class GnomeWebViewActivity extends EvernoteActivity {

    private static final TaggedLogger LOG = TaggedLogger.forClass(GnomeWebViewActivity.class);

    /**
     * Only the presence of EXTRA_HTML_CONTENT picks the mode in onCreate; the base URL is passed
     * through as it is, even when null.
     */
    static final String EXTRA_BASE_URL = "EXTRA_BASE_URL";
    static final String EXTRA_HTML_CONTENT = "EXTRA_HTML_CONTENT";

    private WebView webView;
    /**
     * Set in onDestroy, so that a callback arriving after the screen closed does not load into a
     * destroyed WebView.
     */
    private boolean destroyed;

    public static Intent createIntent(Context context, AbstractAccount account) {
        Intent intent = new Intent(context, GnomeWebViewActivity.class);
        AppLocator.accountManager().putAccountToIntent(intent, account);
        return intent;
    }

    public static Intent createIntent(Context context, AbstractAccount account, String baseUrl, String htmlContent) {
        return createIntent(context, account).putExtra(EXTRA_BASE_URL, baseUrl).putExtra(EXTRA_HTML_CONTENT, htmlContent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL; false lets it load the
                // link as a normal page.
                return handleLink(url);
            }
        });
        setContentView(webView);

        String htmlContent = getIntent().getStringExtra(EXTRA_HTML_CONTENT);
        if (htmlContent != null) {
            show(getIntent().getStringExtra(EXTRA_BASE_URL), htmlContent);
        } else {
            // The callback answers true even when the screen is already gone, so the engine treats
            // the page as handled and asks no other screen.
            GnomeEngine.getInstance().preloadManageDevicesHtml(getAccount(), new GnomeCallbackInterface() {
                @Override
                public boolean showChoiceScreen(AbstractAccount account, String baseUrl, String html) {
                    if (!destroyed) {
                        show(baseUrl, html);
                    }
                    return true;
                }
            });
        }
    }

    /** Nothing to show (the engine loaded no page) closes the screen. */
    void show(@Nullable String baseUrl, @Nullable String htmlContent) {
        if (TextUtils.isEmpty(htmlContent)) {
            LOG.warn("show - no content; finishing", null);
            finish();
            return;
        }
        webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
    }

    boolean handleLink(String url) {
        if (url == null) {
            return false;
        }
        // The link's action comes from DeepLinkHandler, with the gnome source; the close and
        // log-out actions both end this screen.
        switch (DeepLinkHandler.getActionForLink(url, null, null, DeepLinkHandler.UrlSource.GNOME)) {
            case FINISH_ACTIVITY:
                finish();
                return true;
            case LOG_OUT:
                // The log-out request goes to the service with this account, and the screen closes
                // without waiting for it.
                Intent logout = new Intent("com.obnevio.voicenote.action.LOG_OUT");
                AppLocator.accountManager().putAccountToIntent(logout, getAccount());
                EvernoteService.enqueueIntent(logout);
                finish();
                return true;
            default:
                // Any other link opens an app screen when it is a deep link; if no intent comes
                // back, false lets the WebView load it.
                Intent intent = DeepLinkHandler.getIntentForDeepLink(getAccount(), this, url);
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the WebView is destroyed, so a pending engine callback sees it and skips
        // show.
        destroyed = true;
        webView.destroy();
        super.onDestroy();
    }
}
