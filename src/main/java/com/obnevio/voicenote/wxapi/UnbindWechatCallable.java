package com.obnevio.voicenote.wxapi;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Removes the WeChat binding of the account of the given auth token. The answer's "code" is 412
 * when the service refuses (WeChat is the account's only way to sign in).
 */
final class UnbindWechatCallable implements Callable {

    final String authToken;

    UnbindWechatCallable(WechatLoginManager loginManager, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authToken", authToken);
        return WechatLoginManager.postSigned("/third/auth/v1/unbindWechat", jsonObject, "unbind wechat");
    }
}
