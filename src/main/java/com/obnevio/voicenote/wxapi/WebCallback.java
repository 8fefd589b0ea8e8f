package com.obnevio.voicenote.wxapi;

import android.content.Context;

import org.json.JSONObject;

/**
 * Answer of a WeChat code check (WechatLoginManager.verifyWechatCode): onResult when the code
 * signs in to a bound account, onComplete when it is valid but bound to no account yet, onFailure
 * with a message to show otherwise. getContext gives the screen the message strings come from.
 */
public interface WebCallback {

    void onComplete();

    void onFailure(String message);

    void onResult(JSONObject result);

    Context getContext();
}
