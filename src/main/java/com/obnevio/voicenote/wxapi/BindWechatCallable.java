package com.obnevio.voicenote.wxapi;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Binds the current WeChat session (opened by verifyWechatCode) to the account of the given auth
 * token. The answer's "code" is 200 when bound, 423 when that WeChat user is bound to another
 * account.
 */
final class BindWechatCallable implements Callable {

    final String authToken;

    BindWechatCallable(WechatLoginManager loginManager, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authToken", authToken);
        jsonObject.put("sessionId", WechatLoginManager.sessionId);
        return WechatLoginManager.postSigned("/third/auth/v1/bindWechat", jsonObject, "bind wechat");
    }
}
