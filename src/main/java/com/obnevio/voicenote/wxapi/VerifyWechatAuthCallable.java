/*
 * Posts a WeChat sign-in code to the service's verifyWechatAuth path as signed JSON and returns
 * the JSON answer. WechatLoginManager.verifyWechatCode runs it on the io scheduler.
 */
package com.obnevio.voicenote.wxapi;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.evernote.util.RequestUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

final class VerifyWechatAuthCallable implements Callable {
    
    final String verificationCode;
    
    VerifyWechatAuthCallable(String verificationCode) {
        this.verificationCode = verificationCode;
    }
    
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public Object call() throws Exception {
        
        String serviceHost = WechatLoginManager.getServiceUrl();
        String url = serviceHost + "/third/auth/v1/verifyWechatAuth";
        Request.Builder builder = RequestUtil.createLocalizedRequest(url);
        
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("verificationCode", this.verificationCode);
        // channelId carries the same literal that WxApiHolder registers with the WeChat SDK.
        jsonObject.put("channelId", "YOUR_WECHAT_APP_ID");
        // Signing comes after both fields are in place, so both are covered by the signature.
        WechatLoginManager.signRequest(jsonObject);
        
        MediaType mediaType;
        mediaType = MediaType.parse("application/json; charset=utf-8");
        String content = jsonObject.toString();
        builder.method("POST", RequestBody.create(mediaType, content));
        
        JSONObject response = null;
        // A failing request becomes an empty object with code 0, which verifyWechatCode treats as
        // a failure.
        try {
            response = RequestUtil.requestJson(builder.build());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("verify wechat code get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
