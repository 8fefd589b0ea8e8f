package com.evernote.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.WebViewRenderClient;
import com.obnevio.voicenote.R;

/**
 * This is a UI wrapper for running a Promo web flow and reporting its result.
 */
public class PromoWebActivity extends EvernoteActivity {

    static {
        TaggedLogger.forClass(PromoWebActivity.class);
    }

    protected WebView webView;
    protected Activity activity;

    // These are the last pages in the Promo flow that denote the promo being
    // successfully activated.
    private final String congratsPage = "Congrats.action";
    private final String successPage = "Success.action";

    // The ineligible page indicating that the promo code was not able to be
    // activated.
    private final String ineligiblePage = "Ineligible.action";

    // The landing page, which is reloaded with the user's auth token.
    private final String landingPage = "Landing.action";

    // The dialog to display while the web content is loading.
    private static final int promoDialogId = 828;

    // The dialog asking whether to leave the promo flow.
    private static final int WEBVIEW_DIALOG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Create a web view and attach it to the activity.
        webView = new WebView(activity);

        // Set some of the basic display attributes of the Web View.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // Intercept the promo flow.
        webView.setWebViewClient(webViewClient);

        // A restored instance keeps its page state, so the cookie reset and the initial load
        // happen only on a fresh start.
        boolean loadNewUrl = true;
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            loadNewUrl = false;
        }
        if (loadNewUrl) {
            // Create a Cookie sync Manager.
            CookieSyncManager.createInstance(this);
            // Cookies are cleared so the flow starts without an earlier session.
            CookieManager.getInstance().removeAllCookie();

            // Load the URL of the promo flow.
            if (!getIntent().hasExtra("URL")) {
                // finish() does not return, so execution continues and loads a null URL.
                activity.finish();
            }
            String url = getIntent().getStringExtra("URL");
            webView.loadUrl(url);
        }
        setContentView(webView);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case promoDialogId:
                final ProgressDialog d = new ProgressDialog(activity);
                d.setMessage(getString(R.string.loading));
                return d;
            case WEBVIEW_DIALOG:
                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.exit_promo_url_title)
                        .setMessage(R.string.exit_promo_url)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent data = new Intent();
                                // Leaving the flow reports URL_RESPONSE 2 to the caller.
                                data.putExtra("URL_RESPONSE", 2);
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Web View client that watches the page loads of the promo flow.
     */
    WebViewRenderClient webViewClient = new WebViewRenderClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.removeDialog(promoDialogId);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page loads can still fire after finish(); showing a dialog then is skipped.
            if (activity == null || activity.isFinishing())
                return;

            activity.showDialog(promoDialogId);

            // Check the landing URL.
            Uri landingUri = Uri.parse(url);
            String lastPageRequested = landingUri.getLastPathSegment();
            String error = landingUri.getQueryParameter("error");
            // A URL with no path gives null, which is replaced so contains() cannot throw.
            lastPageRequested = (lastPageRequested == null) ? "" : lastPageRequested;
            Intent data = new Intent();

            // Figure out what type of stopping condition we may have hit.
            if (lastPageRequested.contains(successPage) || lastPageRequested.contains(congratsPage)) {
                WebViewRenderClient.log.info("shouldOverrideUrlLoading() :: success", null);
                data.putExtra("URL_RESPONSE", 0);
                activity.removeDialog(promoDialogId);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else if (lastPageRequested.contains(ineligiblePage)) {

                // Result codes: 0 success, 1 bad URL or hash, 2 unknown, 3 already used, 4 group
                // leader; an unrecognised error value puts no extra.
                String debugError = (error == null ? "unknown" : error);
                WebViewRenderClient.log.info("shouldOverrideUrlLoading() :: Failure, error: " + debugError, null);
                if (error == null) {
                    // unknown
                    data.putExtra("URL_RESPONSE", 2);
                } else if (error.equals("badurl")) {
                    // Invalid URL
                    data.putExtra("URL_RESPONSE", 1);
                } else if (error.equals("otherused")) {
                    // Already used by another user
                    data.putExtra("URL_RESPONSE", 3);
                } else if (error.equals("alreadyhas")) {
                    // User already has this promo applied
                    data.putExtra("URL_RESPONSE", 3);
                } else if (error.equals("badhash")) {
                    data.putExtra("URL_RESPONSE", 1);
                } else if (error.equals("groupleader")) {
                    data.putExtra("URL_RESPONSE", 4);
                }
                activity.removeDialog(promoDialogId);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Catches any errors from the last operation on the webview.
         * */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            WebViewRenderClient.log.info("onReceivedError() :: Failure", null);
            activity.removeDialog(promoDialogId);
            Intent data = new Intent();
            data.putExtra("URL_RESPONSE", 2);
            // Any load error ends the flow with result 2, reported as RESULT_OK with the code in
            // the intent.
            setResult(Activity.RESULT_OK, data);
            finish();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         *
         * Intercepts the URL at beginning of the loading, in order to detect the end pages of
         * the promo flow and to reload the landing page with the user's auth token.
         * */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Check the landing URL.
            Uri landingUri = Uri.parse(url);
            String lastPageRequested = landingUri.getLastPathSegment();
            String error = landingUri.getQueryParameter("error");
            lastPageRequested = (lastPageRequested == null) ? "" : lastPageRequested;
            Intent data = new Intent();

            // Figure out what type of stopping condition we may have hit.
            if (lastPageRequested.contains(landingPage) && !url.contains("appredirect=true")
                    && isOnServiceHost(landingUri)) {
                try {
                    // Get the authentication token for the user.
                    String authToken = EvernoteService.getSession2(PromoWebActivity.this,
                            getAccount().getSessionInfo()).getAuthenticationToken();

                    // Append an additional part to the query string, so the redirected
                    //  landing page is not intercepted again.
                    String redirectLocation = landingUri.getPath() + "?" + landingUri.getQuery() +
                            "&app=android&appredirect=true";
                    // Both the token and the redirect are URL-encoded so their own ? and & do not
                    // split the outer query.
                    String urlToLoad = getAccount().getSessionInfo().getServiceUrl() + "/setAuthToken?auth=" +
                            Uri.encode(authToken) + "&redirect=" + Uri.encode(redirectLocation);

                    // Load the URL and return.
                    webView.loadUrl(urlToLoad);
                    return true;
                } catch (Exception e) {
                    WebViewRenderClient.log.error("shouldOverrideUrlLoading() :: Cannot get auth session, " +
                            "e: ", e);
                    // Failure to get a session ends the flow with result 2 instead of showing the
                    // page without the token.
                    data.putExtra("URL_RESPONSE", 2);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.removeDialog(promoDialogId);
                    activity.finish();
                    return true;
                }
            } else if (lastPageRequested.contains(successPage) || lastPageRequested.contains(congratsPage)) {
                WebViewRenderClient.log.info("shouldOverrideUrlLoading() :: success", null);
                data.putExtra("URL_RESPONSE", 0);
                activity.removeDialog(promoDialogId);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return true;
            } else if (lastPageRequested.contains(ineligiblePage)) {

                String debugError = (error == null ? "unknown" : error);
                WebViewRenderClient.log.info("shouldOverrideUrlLoading() :: Failure, error: " + debugError, null);
                if (error == null) {
                    // unknown
                    data.putExtra("URL_RESPONSE", 2);
                } else if (error.equals("badurl")) {
                    // Invalid URL
                    data.putExtra("URL_RESPONSE", 1);
                } else if (error.equals("otherused")) {
                    // Already used by another user
                    data.putExtra("URL_RESPONSE", 3);
                } else if (error.equals("alreadyhas")) {
                    // User already has this promo applied
                    data.putExtra("URL_RESPONSE", 3);
                } else if (error.equals("badhash")) {
                    data.putExtra("URL_RESPONSE", 1);
                } else if (error.equals("groupleader")) {
                    data.putExtra("URL_RESPONSE", 4);
                }
                activity.removeDialog(promoDialogId);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return true;
            }

            // Load everything else for now.
            webView.loadUrl(url);
            return true;
        }
    };

    /**
     * Returns whether the given URI has the same scheme and host as the account's service URL.
     */
    private boolean isOnServiceHost(Uri uri) {
        try {
            // String.valueOf turns a null service URL into "null", whose parsed host is null, so
            // the check returns false.
            Uri serviceUri = Uri.parse(String.valueOf(getAccount().getSessionInfo().getServiceUrl()));
            String host = serviceUri.getHost();
            String scheme = serviceUri.getScheme();
            return host != null && scheme != null
                    && host.equalsIgnoreCase(uri.getHost())
                    && scheme.equalsIgnoreCase(uri.getScheme());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never navigates inside the WebView; it always asks whether to leave.
            showDialog(WEBVIEW_DIALOG);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreState in onCreate so rotation keeps the current page.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
