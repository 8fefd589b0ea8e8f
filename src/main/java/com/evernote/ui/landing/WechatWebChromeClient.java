/*
 * Watches page titles in the WeChat QR code WebView and treats a 404 title as a failed load.
 */
package com.evernote.ui.landing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WechatWebChromeClient extends WebChromeClient {
    final WechatQrcodeActivity activity;

    WechatWebChromeClient(WechatQrcodeActivity wechatQrcodeActivity) {
        this.activity = wechatQrcodeActivity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A substring test, so titles such as "404 Not Found" and "Error 404" both stop loading
        // and show the failure layout.
        if (title.contains("404")) {
            view.stopLoading();
            WechatQrcodeActivity.setFailLayoutVisible(this.activity, true);
        }
    }
}
