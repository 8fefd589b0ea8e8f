package com.obnevio.voicenote.wxapi;

import com.evernote.util.RequestUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        String url = WechatLoginManager.getServiceUrl() + "/third/auth/v1/unbindWechat";
        Request.Builder builder = RequestUtil.createLocalizedRequest(url);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authToken", authToken);
        WechatLoginManager.signRequest(jsonObject);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        builder.method("POST", RequestBody.create(mediaType, jsonObject.toString()));

        JSONObject response;
        try {
            response = RequestUtil.requestJson(builder.build());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("unbind wechat get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
