/*
 * Handles the reply to an SMS confirmation code check in WalletSecurityVerificationActivity. A
 * missing sign shows confirmationCodeError. A present sign is cached with its time and handed to
 * WalletTradeCodeActivity, and this screen closes.
 */
package com.obnevio.wallet;

import android.text.TextUtils;
import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.wallet.request.reply.account.VerifySmsConfirmationCodeReply;

import com.google.gson.internal.Primitives;

import net.melsatia.TextResponseCallback;

class SecurityCodeCallback extends TextResponseCallback {
    final WalletSecurityVerificationActivity activity;

    SecurityCodeCallback(WalletSecurityVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int status, final String body) {
        Object gson = new com.google.gson.Gson().fromJson(body, VerifySmsConfirmationCodeReply.class);
        VerifySmsConfirmationCodeReply reply = Primitives.wrap(VerifySmsConfirmationCodeReply.class).cast(gson);
        // TextUtils.isEmpty treats both a null and an empty sign as a rejected code.
        if (TextUtils.isEmpty(reply.sign)) {
            activity.confirmationCodeError.setVisibility(View.VISIBLE);
        } else {
            EventTracker2.trackEvent("security_set", "payment_psw", "confirm", null);

            activity.confirmationCodeError.setVisibility(View.GONE);
            // The sign and the moment it arrived go into static fields of
            // WalletSecurityVerificationActivity, so they outlive this activity instance after
            // finish().
            WalletSecurityVerificationActivity.cachedTradeCode = reply.sign;
            WalletSecurityVerificationActivity.cachedTradeCodeTime = System.currentTimeMillis();
            // WalletTradeCodeActivity is started with the sign before this activity finishes.
            WalletTradeCodeActivity.start(activity, reply.sign);
            activity.finish();
        }
    }

    @Override
    public void onFailure(int status, String body) {

    }
}
