package com.obnevio.voicenote.wxapi;

import android.content.Context;

/**
 * A screen that starts a WeChat sign-in (WechatLoginManager.launchWechatLogin) and so is the
 * context the WeChat request is made from; it takes down its progress once the request is done.
 */
public interface ProgressHost {
    Context getContext();

    void hideProgress();
}
