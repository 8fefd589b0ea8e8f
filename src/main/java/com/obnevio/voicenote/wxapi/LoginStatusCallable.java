package com.obnevio.voicenote.wxapi;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Asks the service for the sign-in state of the current WeChat session (the one that
 * verifyWechatCode or the QR code page opened). The answer's "code" tells the state: 200 signed in
 * (content.authToken), 201 still waiting, 202 refused, 404 the session expired.
 */
final class LoginStatusCallable implements Callable {

    LoginStatusCallable(WechatLoginManager loginManager) {
    }

    @Override
    public Object call() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", WechatLoginManager.sessionId);
        return WechatLoginManager.postSigned("/third/auth/v1/checkLoginStatus", jsonObject, "check wechat login status");
    }
}
