package com.obnevio.voicenote.wxapi;

/**
 * Hands WechatLoginManager.launchWechatLogin the screen that starts the WeChat sign-in.
 */
public interface HostProvider {

    ProgressHost getHost();
}
