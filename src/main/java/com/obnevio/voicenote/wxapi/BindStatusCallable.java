/*
 * Asks the account service whether an auth token is bound, using a signed JSON POST. The request
 * runs when a Single built by WechatLoginManager.checkBindStatus or checkBindStatusWithPlatform is
 * subscribed.
 */
package com.obnevio.voicenote.wxapi;

import android.text.TextUtils;

import com.evernote.util.RequestUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

final class BindStatusCallable implements Callable {
    
    final String authToken;
    
    /**
     * Optional; it goes into the body only when it is non-empty.
     */
    final String platform;
    
    BindStatusCallable(String authToken, String platform) {
        this.authToken = authToken;
        this.platform = platform;
    }
    
    @Override
    public Object call() throws Exception {
        
        String serviceHost = WechatLoginManager.getServiceUrl();
        String url = serviceHost + "/third/auth/v1/checkBindStatusByAuthToken";
        Request.Builder builder = RequestUtil.createLocalizedRequest(url);
        
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authToken", authToken);
        if (!TextUtils.isEmpty(platform)) {
            jsonObject.put("platform", platform);
        }
        // Signing happens after every field is in place, so both authToken and platform are
        // covered by the signature.
        WechatLoginManager.signRequest(jsonObject);
        
        MediaType mediaType;
        mediaType = MediaType.parse("application/json; charset=utf-8");
        String content = jsonObject.toString();
        builder.method("POST", RequestBody.create(mediaType, content));
        
        JSONObject response = null;
        // Any failure of the request gives an empty object instead of an error, so subscribers
        // find no code field and optInt("code") reads 0.
        try {
            response = RequestUtil.requestJson(builder.build());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("verify wechat code get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
