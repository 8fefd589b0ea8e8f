package com.obnevio.voicenote.wxapi;

/**
 * A screen that starts a WeChat sign-in (WechatLoginManager.launchWechatLogin) and so is the
 * context the WeChat request is made from.
 */
public interface ProgressHost {
}
