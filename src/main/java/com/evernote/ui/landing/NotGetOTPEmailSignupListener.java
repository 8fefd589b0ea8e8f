/*
 * Switches from SMS sign-up to email sign-up: it closes the help dialog, goes back once or twice,
 * then logs the choice.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class NotGetOTPEmailSignupListener implements View.OnClickListener {
    final NotGetOTPFragment fragment;

    NotGetOTPEmailSignupListener(NotGetOTPFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        this.fragment.dismiss();
        this.fragment.activity.onBackPressed();
        // WechatCreateWithMobileFragment extends MobileCreateFragment, so from that screen only
        // one back press runs.
        if ( !(this.fragment.callback instanceof MobileCreateFragment)) {//微信的新人注册的时候不需要退出注册页面
            this.fragment.activity.onBackPressed();
        }
        EventTracker2.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email", null);
    }
}
