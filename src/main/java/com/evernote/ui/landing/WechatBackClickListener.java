/*
 * Back button handler for the WeChat QR code screen; a click calls the activity's setViewProvider
 * instead of going back or finishing.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatBackClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatBackClickListener(WechatQrcodeActivity wechatQrcodeActivity) {
        this.activity = wechatQrcodeActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setViewProvider();
    }
}
