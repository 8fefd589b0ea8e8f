package com.obnevio.voicenote.wxapi;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.evernote.util.RequestUtil;

import java.util.concurrent.Callable;

import l.b0;
import l.c0;
import l.w;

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
        b0.a builder = RequestUtil.createLocalizedRequest(url);
        
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("verificationCode", this.verificationCode);
        jsonObject.put("channelId", "YOUR_WECHAT_APP_ID");
        WechatLoginManager.signRequest(jsonObject);
        
        w mediaType;
        mediaType = w.d("application/json; charset=utf-8");
        String content = jsonObject.toString();
        builder.f("POST", c0.d(mediaType, content));
        
        JSONObject response = null;
        try {
            response = RequestUtil.requestJson(builder.b());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("verify wechat code get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
