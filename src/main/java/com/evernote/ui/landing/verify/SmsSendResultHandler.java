/*
 * Handles the server's reply to an SMS code send for SmsCodeTimer. On success it toasts, shows the
 * reply's c field as an extra toast while the AppLocator feature check is on, and passes
 * phoneNumber to the callback. On failure it shows an error dialog on the landing activity, with a
 * message chosen from the first error code. Exceptions inside the try are printed and go no
 * further.
 */
package com.evernote.ui.landing.verify;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.StringCallback;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import org.json.JSONObject;

class SmsSendResultHandler implements io.reactivex.functions.Consumer<Object> {
    final StringCallback callback;
    /**
     * Source of the view and of the isSignUp flag used on the failure path.
     */
    final SmsCodeTimer timer;

    SmsSendResultHandler(SmsCodeTimer smsCodeTimer, StringCallback callback) {
        this.timer = smsCodeTimer;
        this.callback = callback;
    }

    @Override
    public void accept(Object o) throws Exception {
        JSONObject response = (JSONObject) o;
        try {
            if (response.optBoolean("success")) {
                ToastUtils.showToast(R.string.mobile_sent_sms_ok, 0, 0);
                if (AppLocator.features().isEnabled()) {
                    ToastUtils.showTextToast(response.optString("c"), 1);
                }
                // An absent phoneNumber reaches the callback as an empty string; a null callback
                // is skipped.
                String loginId = response.optString("phoneNumber");
                if (this.callback != null) {
                    this.callback.onValue(loginId);
                }
            } else if (this.timer.view != null && this.timer.view.getLandingActivity() != null) {
                LandingActivity activity = this.timer.view.getLandingActivity();
                String code = response.optJSONArray("errors").optJSONObject(0).optString("code");
                String errorMessage = activity.getString(R.string.mobile_sent_sms_fail);
                // otp.too.often.error gets the too-often message plus an event filed under
                // account_signup or account_login according to isSignUp. otp.limit.reached.error
                // gets the limit message, and any other code keeps the generic failure text.
                if (code != null && code.equals("otp.too.often.error")) {
                    errorMessage = activity.getString(R.string.mobile_opt_too_often);
                    EventTracker2.track(this.timer.isSignUp ? "account_signup" : "account_login", "show_yx_dialog", "sms_too_frequent", null);
                } else if (code != null && code.equals("otp.limit.reached.error")) {
                    errorMessage = activity.getString(R.string.mobile_opt_reached_limit);
                }
                activity.buildErrorDialog(activity.getString(R.string.mobile_get_opt_fail_title), errorMessage, activity.getString(R.string.reset_password_ok_button), false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
