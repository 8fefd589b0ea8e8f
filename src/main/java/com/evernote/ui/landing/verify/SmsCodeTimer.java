/*
 * Limits SMS code requests with a 60-second countdown and sends the code through SignupHelper.
 * sendSmsCode blocks sending, schedules CountdownTask on the shared Timer every second, and starts
 * the send. The task pushes the remaining seconds to the view on the UI thread and allows sending
 * again when the count runs out.
 */
package com.evernote.ui.landing.verify;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.landing.StringCallback;
import com.evernote.util.SignupHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCodeTimer<T extends CountdownHost> {
    public static final TaggedLogger logger;
    /**
     * Volatile because the Timer thread sets it and the caller of sendSmsCode reads it.
     */
    private volatile boolean canSend = true;
    private int countdownSeconds;
    /**
     * Kept so the send result handler can file events under signup or login.
     */
    boolean isSignUp;
    protected Timer timer;
    public T view;

    // Ticks once a second; a new code may only be requested after the countdown ends
    class CountdownTask extends TimerTask {
        public CountdownTask() {
        }

        @Override
        public void run() {
            // While the view or its landing activity is gone, a tick does nothing, so sending
            // stays blocked until a tick finds them again.
            if (SmsCodeTimer.this.view != null && SmsCodeTimer.this.view.getLandingActivity() != null) {
                if (SmsCodeTimer.this.countdownSeconds > 1) {
                    SmsCodeTimer.this.view.getLandingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the value, then decrements it on the UI thread. Starting from
                            // 60 the view sees 60, 59 and so on down to 2, and the tick that finds
                            // 1 ends the countdown.
                            SmsCodeTimer.this.view.updateCountdown(SmsCodeTimer.this.countdownSeconds--);
                        }
                    });
                    SmsCodeTimer.this.canSend = false;
                    return;
                }
                if (SmsCodeTimer.this.view.isCountdownVisible()) {
                    SmsCodeTimer.this.view.getLandingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SmsCodeTimer.this.view.onCountdownFinished();
                        }
                    });
                }
                // Cancels only this task, so the same Timer can run the next countdown.
                cancel();
                SmsCodeTimer.this.canSend = true;
            }
        }
    }

    static {
        String simpleName = SmsCodeTimer.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    public SmsCodeTimer(T view) {
        this.view = view;
        this.timer = new Timer();
    }

    public boolean sendSmsCode(String phone, boolean sameDevice, boolean isSignUp, StringCallback callback, boolean is4Fa) {
        this.isSignUp = isSignUp;
        if (!this.canSend) {
            return false;
        }
        // With no timer the code is still sent, but no countdown runs and canSend stays true.
        if (this.canSend && this.timer != null) {
            this.canSend = false;
            this.countdownSeconds = 60;
            this.timer.schedule(new CountdownTask(), 0L, 1000L);
        }
        try {
            // A failed send only logs and toasts; the countdown already started keeps running.
            SignupHelper.sendOneTimePassword(phone, sameDevice, is4Fa).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SmsSendResultHandler(this, callback), new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable error) {
                    logger.error("mobile registration:failed,", error);
                    ToastUtils.showToast(R.string.mobile_sent_sms_fail, 0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("mobile registration:failed,", e);
            ToastUtils.showToast(R.string.mobile_sent_sms_fail, 0, 0);
        }
        // True means a send was started, not that it succeeded; false comes only while a countdown
        // blocks sending.
        return true;
    }
}
