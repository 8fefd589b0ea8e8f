/*
 * Handles the server reply to a trade passcode check for WalletPasswordVerificationActivity. The
 * body is parsed with Gson into VerifyTradePasscodeReply. A true result closes the screen with
 * RESULT_OK, while a false one only reveals errorTips and leaves the activity open.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.view.View;

import com.obnevio.wallet.request.reply.account.VerifyTradePasscodeReply;

import com.google.gson.internal.Primitives;

import net.melsatia.TextResponseCallback;

class PasswordVerifyCallback extends TextResponseCallback {

    final WalletPasswordVerificationActivity activity;

    PasswordVerifyCallback(WalletPasswordVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int status, String body) {
        // Gson maps the JSON body onto the reply's fields; the wrap-and-cast that follows only
        // narrows the Object to the reply type.
        Object gson = new com.google.gson.Gson().fromJson(body, VerifyTradePasscodeReply.class);
        VerifyTradePasscodeReply reply = Primitives.wrap(VerifyTradePasscodeReply.class).cast(gson);
        if (reply.result) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.errorTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int status, String body) {

    }
}
