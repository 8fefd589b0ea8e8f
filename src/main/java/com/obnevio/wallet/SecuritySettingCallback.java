/*
 * Handles an AuthCallback result for WalletSecuritySettingActivity. It always dismisses dialog 8,
 * shows dialog 11 when code is 423, and then calls fetchWechatStatus.
 */
package com.obnevio.wallet;

import org.json.JSONObject;

import com.obnevio.voicenote.wxapi.AuthCallback;

class SecuritySettingCallback implements AuthCallback {

    final WalletSecuritySettingActivity activity;

    SecuritySettingCallback(WalletSecuritySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject jsonObject) {
        activity.removeDialog(8);
        // optInt returns 0 when code is missing, and that value falls through both branches.
        int result = jsonObject.optInt("code");
        if (result == 200) {
            // 成功时无需提示
        } else if (result == 423) {
            activity.showDialog(11);
        }
        activity.fetchWechatStatus();
    }
}
