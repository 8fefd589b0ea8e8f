package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.evernote.billing.InternalSKUs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.weburl.WebUrls;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A web page of the service, or any page, in the app. Pages of the service's trusted hosts may
 * get the account's sign-in cookie first; they may also save an article to the account or report
 * that a web purchase went through (the service then syncs the account's new level).
 */
public class WebActivity extends EvernoteActivity {

    public static final TaggedLogger log = TaggedLogger.forClass(WebActivity.class);
    public static final TaggedLogger LOGGER = log;

    static final String EXTRA_URI = "EXTRA_URI";
    static final String EXTRA_SET_COOKIE = "EXTRA_SET_COOKIE";
    static final String EXTRA_SHOW_HEADER = "EXTRA_SHOW_HEADER";
    static final String EXTRA_PROMO_LABEL = "EXTRA_PROMO_LABEL";
    static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";
    static final String EXTRA_WORK_ORDER = "EXTRA_WORK_ORDER";

    final Handler handler = new Handler(Looper.getMainLooper());
    volatile boolean destroyed;
    /** The article (as an export of the service) that the page offered to save. */
    String clipUrl;
    private WebView webView;

    // ---- intents

    public static Intent createPlainIntent(Context context, Uri uri) {
        return new Intent(context, WebActivity.class).putExtra(EXTRA_URI, uri);
    }

    public static Intent createPlainIntent(Context context, String url) {
        return createPlainIntent(context, Uri.parse(url));
    }

    public static Intent createIntent(Context context, Uri uri) {
        return createPlainIntent(context, uri);
    }

    public static Intent createWebIntent(Context context, Uri uri) {
        return createPlainIntent(context, uri).putExtra(EXTRA_SHOW_HEADER, true);
    }

    public static Intent createWebActivityIntent(Context context, Uri uri) {
        return createWebActivityIntent(context, uri, true, true);
    }

    /** A page that gets the account's sign-in cookie (on a trusted host) and, if asked, a header. */
    public static Intent createWebActivityIntent(Context context, Uri uri, boolean setCookie, boolean showHeader) {
        return createCookieIntent(context, uri, setCookie, showHeader);
    }

    public static Intent createCookieIntent(Context context, Uri uri, boolean setCookie, boolean showHeader) {
        return createPlainIntent(context, uri).putExtra(EXTRA_SET_COOKIE, setCookie).putExtra(EXTRA_SHOW_HEADER, showHeader);
    }

    public static Intent createPromoIntent(Context context, Uri uri, @Nullable String promoLabel) {
        return createCookieIntent(context, uri, true, true).putExtra(EXTRA_PROMO_LABEL, promoLabel);
    }

    public static Intent createActivateIntent(Context context, Uri uri) {
        return createCookieIntent(context, uri, true, true);
    }

    public static Intent createWorkOrderIntent(Context context, Uri uri, boolean setCookie) {
        return createCookieIntent(context, uri, setCookie, true).putExtra(EXTRA_WORK_ORDER, true);
    }

    /** The service's upgrade page for every subscription it sells. */
    public static Intent createUpgradeIntent(AbstractAccount account, Context context, @Nullable String offerCode) {
        return createUpgradeIntent(account, context, InternalSKUs.ALL_SKUS, offerCode);
    }

    /** The service's upgrade page for one item (its web item code). */
    public static Intent createUpgradeIntentForItem(AbstractAccount account, Context context, String itemCode,
                                                    @Nullable String offerCode) {
        return createUpgradeIntent(account, context, new String[]{itemCode.replace('-', '_')}, offerCode);
    }

    private static Intent createUpgradeIntent(AbstractAccount account, Context context, String[] skus, @Nullable String offerCode) {
        AppAccountInfo info = account.getSessionInfo();
        Uri uri = Uri.parse(WebUrls.getSetAuthTokenUrl(info.getServiceUrl(), skus, info.getAuthToken()));
        Intent intent = createCookieIntent(context, uri, false, true).putExtra(EXTRA_OFFER_CODE, offerCode);
        AppLocator.accountManager().putAccountToIntent(intent, account);
        return intent;
    }

    // ---- screen

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        if (uri == null) {
            log.warn("onCreate - no uri; finishing", null);
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setSmoothProgressBarVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setSmoothProgressBarVisibility(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getSupportActionBar() != null && !TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
        webView.addJavascriptInterface(new PersonalInfoBridge(), "PersonalInfoBridge");
        webView.addJavascriptInterface(new WebActivityBridge(), "WebActivityBridge");
        setContentView(webView);
        if (getSupportActionBar() != null) {
            if (getIntent().getBooleanExtra(EXTRA_SHOW_HEADER, false)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().hide();
            }
        }
        // Only the service's own hosts get the sign-in cookie.
        if (getIntent().getBooleanExtra(EXTRA_SET_COOKIE, false) && getAccount().isLoggedIn() && WebUrls.isTrustedUri(uri)) {
            AppLocator.cookieUtil().setAuthCookieAsync("WebActivity", uri.toString(), getAccount())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> load(uri), error -> {
                        log.error("onCreate - setting the cookie failed", error);
                        load(uri);
                    });
        } else {
            load(uri);
        }
    }

    private void load(Uri uri) {
        if (!destroyed) {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** The service reported the web purchase: the caller hears that it went through. */
    void onWebPurchaseComplete() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** What the page may ask of the app. */
    class WebActivityBridge {

        /** Saves the article that the page exported (an ENEX at enexUrl) into the notebook. */
        @JavascriptInterface
        public void saveArticle(String enexUrl, @Nullable String notebookGuid, boolean linkedNotebook, String title) {
            clipUrl = enexUrl;
            new Thread(new WebArticleSaveRunnable(WebActivity.this, linkedNotebook, notebookGuid, title)).start();
        }

        /** The purchase went through on the service: the account syncs its new level. */
        @JavascriptInterface
        public void onPurchaseComplete() {
            new Thread(new UpgradeSuccessRunnable(WebActivity.this)).start();
        }
    }

    /** Tells the page who is signed in (the id, name and email of the account). */
    public static class PersonalInfoBridge {

        @JavascriptInterface
        public String getUserInfo() {
            JSONObject json = new JSONObject();
            try {
                AbstractAccount account = AppLocator.accountManager().getAccount();
                if (account.isLoggedIn()) {
                    AppAccountInfo info = account.getSessionInfo();
                    json.put("userId", account.getUserId());
                    json.put("username", info.getUsername());
                    json.put("email", info.getEmail());
                }
            } catch (Exception e) {
                log.error("getUserInfo - failed", e);
            }
            return json.toString();
        }
    }

    @Override
    public View getRootView() {
        return webView != null ? webView : super.getRootView();
    }
}
