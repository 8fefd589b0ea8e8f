/*
 * Runnable that goRetry posts to a Handler; running it starts one more pollQrcodeStatus round with
 * the same callback.
 */
package com.obnevio.voicenote.wxapi;

import com.evernote.ui.landing.WechatQrcodeActivity;

class QrcodePollTask implements Runnable {
    
    final WechatQrcodeActivity.WechatQrcodeCallback callback;
    
    final WechatLoginManager loginManager;
    
    QrcodePollTask(WechatLoginManager loginManager, WechatQrcodeActivity.WechatQrcodeCallback callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        loginManager.pollQrcodeStatus(callback);
    }
}
