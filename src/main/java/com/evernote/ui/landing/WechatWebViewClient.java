/*
 * Tracks load errors in the WeChat QR code WebView and, after a page finishes loading cleanly,
 * starts polling the QR code's login status. hasError is cleared in onPageStarted and set by
 * resource or HTTP errors. onPageFinished reads it to choose between the failure layout and
 * polling. A successful poll returns the auth token with result code 4001 and a failed one sets
 * 4002; both finish the activity.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WechatWebViewClient extends WebViewClient {
    final WechatQrcodeActivity activity;
    /**
     * Covers the current load only; onPageStarted resets it.
     */
    private boolean hasError;

    WechatWebViewClient(WechatQrcodeActivity wechatQrcodeActivity) {
        this.activity = wechatQrcodeActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this same WebView. Returning true stops the WebView from starting
        // a second load of the same URL.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.hasError) {
            WechatQrcodeActivity.setFailLayoutVisible(this.activity, true);
        } else {
            // Every clean page finish starts its own poll.
            this.activity.wechatHelper.pollQrcodeStatus(new WechatQrcodeActivity.WechatQrcodeCallback() {
                @Override
                public void onLoginSuccess(String authToken) {
                    Intent intent = new Intent();
                    intent.putExtra("AUTHTOKEN", authToken);
                    // The caller reads the token from the AUTHTOKEN extra.
                    WechatWebViewClient.this.activity.setResult(4001, intent);
                    WechatWebViewClient.this.activity.finish();
                }

                @Override
                public void onLoginFailure() {
                    WechatWebViewClient.this.activity.setResult(4002);
                    WechatWebViewClient.this.activity.finish();
                }
            });
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.hasError = false;
        WechatQrcodeActivity.setFailLayoutVisible(this.activity, false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        this.hasError = true;
        // Shows the failure layout right away when it exists; onPageFinished shows it again
        // because of the flag.
        if (this.activity.failLayout != null) {
            WechatQrcodeActivity.setFailLayoutVisible(this.activity, true);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only sets the flag; the failure layout appears when onPageFinished sees it.
        this.hasError = true;
    }
}
