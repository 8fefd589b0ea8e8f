/*
 * Receives the JSON answer of a WechatLoginManager account request.
 */
package com.obnevio.voicenote.wxapi;

import org.json.JSONObject;

public interface AuthCallback {
    void onResult(JSONObject jsonObject);
}
