/*
 * Shows a server-supplied HTML message full screen in a WebView. A caller builds the launch intent
 * with createIntent, which carries the parcelled OEMResponse. onCreate reads the response back and
 * finishes at once if it is missing or did not parse. Otherwise it routes every URL load to
 * handleUrl and loads the HTML only after the account's auth cookie has been set asynchronously.
 * Lifecycle callbacks report shown, clicked and dismissed events, and tell OEMEngine whether the
 * message is on screen between onStart and onStop.
 */
package com.evernote.engine.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.deeplink.OemUrlHandler;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebViewRenderClient;
import com.evernote.util.AppLocator;
import com.evernote.util.UrlUtils;
import com.evernote.util.WebViewDebugHelper;
import com.obnevio.voicenote.R;

public class OEMEngineMessageActivity extends BetterFragmentActivity {

    protected static final TaggedLogger logger = TaggedLogger.forClass(OEMEngineMessageActivity.class);

    /**
     * Read once when the class loads; onCreate checks the feature flag again directly instead of
     * using this field.
     */
    protected static final boolean internalBuild = AppLocator.features().isInternalBuild();

    /**
     * The extra key here must match the one onCreate reads back with getParcelableExtra, or
     * onCreate will find no response and finish.
     */
    public static Intent createIntent(Context context, OEMResponse message) {
        Intent intent = new Intent(context, OEMEngineMessageActivity.class);
        intent.putExtra("EXTRA_OEM_RESPONSE", message);
        return intent;
    }

    protected WebView webView;

    /**
     * Stays null when the intent had no response; handleUrl and onBackPressed dereference it
     * without a check and so rely on onCreate having got past its early finish.
     */
    protected OEMResponse oemResponse;

    /**
     * Each link the page tries to load is tracked as a click, then passed to OemUrlHandler with
     * any close query parameter stripped. The activity finishes unless the URL was handled and had
     * no close command, so an unhandled URL and a handled one carrying close both end it. The
     * method returns true on every path, so the WebView itself never navigates.
     */
    protected boolean handleUrl(String url) {
        logger.debug("overrideUrlLoading - url  = " + url, null);
        OEMEngine.getInstance().trackEvent(oemResponse.getMessageId(), "_clicked");
        boolean urlContainsCloseCommand = DeepLinkHandler.isCloseUrl(url);
        if (urlContainsCloseCommand) {
            url = UrlUtils.removeQueryParamsFromUrl(url, "close");
        }
        boolean handled = OemUrlHandler.handleUrl(this, url, getAccount(), DeepLinkHandler.UrlSource.OEM, logger);
        logger.debug("overrideUrlLoading - handled = " + handled + "; urlContainsCloseCommand = " + urlContainsCloseCommand, null);
        if (!(handled && !urlContainsCloseCommand)) {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The dismissed event is sent only from the back button; leaving through handleUrl records
        // only the click.
        OEMEngine.getInstance().trackEvent(oemResponse.getMessageId(), "_dismissed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oem_engine_message_activity);

        oemResponse = getIntent().getParcelableExtra("EXTRA_OEM_RESPONSE");
        if (oemResponse == null || !oemResponse.isParsed()) {
            logger.error("onCreate - oemResponse is null or not okay; finishing activity now", null);
            finish();
            return;
        }

        webView = findViewById(R.id.oem_engine_message_web_view);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Internal builds turn on the helper's debug logging for the WebView, but overrides still
        // go to handleUrl, so links behave the same in both branches.
        if (AppLocator.features().isInternalBuild()) {
            WebViewDebugHelper.enableDebugLogging(webView, "OEMEngineMessageActivity",
                    new WebViewDebugHelper.UrlOverrideCallback() {
                        @Override
                        public boolean shouldOverrideUrl(WebView view, String url) {
                            return OEMEngineMessageActivity.this.handleUrl(url);
                        }
                    });
        } else {
            webView.setWebViewClient(new WebViewRenderClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return OEMEngineMessageActivity.this.handleUrl(url);
                }
            });
        }

        String tag = "OEMEngineMessageActivity";

        // The HTML load waits until the cookie call completes, so that requests the page makes can
        // carry the account's auth cookie.
        AppLocator.cookieUtil()
                .setAuthCookieAsync(tag, null, getAccount())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        if (internalBuild) {
                            logger.debug(new StringBuilder("onCreate - isAuthCookieSet = ").append(AppLocator.cookieUtil().isAuthCookieSet(getAccount())).toString(), null);
                        }
                        // Relative links and resources in the HTML resolve against OEMEngine's
                        // base URL rather than a blank origin.
                        webView.loadDataWithBaseURL(OEMEngine.getInstance().getBaseUrl(), oemResponse.getHtml(), "text/html", "UTF-8", null);
                    }
                });

        // savedInstanceState is non-null only on a recreation, such as after a configuration
        // change, so the check ensures the message is counted as shown just once.
        if (savedInstanceState == null) {
            // don't track a second show if the activity was recreated
            OEMEngine.getInstance().trackEvent(oemResponse.getMessageId(), "_shown");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards the case where onCreate found no response and finished before oemResponse was
        // set.
        if (oemResponse != null) {
            OEMEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (oemResponse != null) {
            OEMEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), false);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "OEMEngineMessageActivity";
    }
}
