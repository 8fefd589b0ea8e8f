/*
 * Drives a countdown in the counter view of WalletSecurityVerificationActivity. Each tick shows
 * the seconds left; at the end the view gets a fixed color and the retrieve text, and is enabled
 * again.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.obnevio.voicenote.R;

class SmsCountDownTimer extends CountDownTimer {

    final WalletSecurityVerificationActivity activity;

    SmsCountDownTimer(WalletSecurityVerificationActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.counter.setTextColor(Color.parseColor("#333333"));
        activity.counter.setText(R.string.retrieve);
        activity.counter.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The remaining time is truncated to whole seconds, so 59400 ms shows 59 followed by the
        // fixed suffix.
        activity.counter.setText(String.valueOf((int) (millisUntilFinished / 1000)) + "s 后可重新获取");
    }
}
