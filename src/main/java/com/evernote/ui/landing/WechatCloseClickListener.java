/*
 * Close button handler for the WeChat QR code screen; a click finishes the activity without
 * setting a result here.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatCloseClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatCloseClickListener(WechatQrcodeActivity wechatQrcodeActivity) {
        this.activity = wechatQrcodeActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
