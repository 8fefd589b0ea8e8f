package com.obnevio.voicenote.wxapi;

import com.evernote.util.RequestUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        String url = WechatLoginManager.getServiceUrl() + "/third/auth/v1/checkLoginStatus";
        Request.Builder builder = RequestUtil.createLocalizedRequest(url);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", WechatLoginManager.sessionId);
        WechatLoginManager.signRequest(jsonObject);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        builder.method("POST", RequestBody.create(mediaType, jsonObject.toString()));

        JSONObject response;
        try {
            response = RequestUtil.requestJson(builder.build());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("check wechat login status get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
