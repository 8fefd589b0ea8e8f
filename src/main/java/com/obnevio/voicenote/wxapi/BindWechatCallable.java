package com.obnevio.voicenote.wxapi;

import com.evernote.util.RequestUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        String url = WechatLoginManager.getServiceUrl() + "/third/auth/v1/bindWechat";
        Request.Builder builder = RequestUtil.createLocalizedRequest(url);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authToken", authToken);
        jsonObject.put("sessionId", WechatLoginManager.sessionId);
        WechatLoginManager.signRequest(jsonObject);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        builder.method("POST", RequestBody.create(mediaType, jsonObject.toString()));

        JSONObject response;
        try {
            response = RequestUtil.requestJson(builder.build());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("bind wechat get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
