/*
 * Asks the dialog's callback to resend the code as a voice code, logs it, and closes the dialog.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class NotGetOTPVoiceCodeListener implements View.OnClickListener {
    final NotGetOTPFragment fragment;

    NotGetOTPVoiceCodeListener(NotGetOTPFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(final View view) {
        // If the resend throws, the analytics event is skipped, but the dialog is still dismissed.
        try {
            fragment.callback.resendSmsCode();
            EventTracker2.trackEvent("account_signup", "click_sms_help_btn", "voice_code", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.dismiss();
    }
}
