/*
 * Starts a password reset from the SSO login screen. It logs the click, validates the typed email,
 * and turns each validation outcome into either a reset request or a snackbar on the fragment's
 * root view.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.CommonUtils;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.StatusListener;
import com.obnevio.voicenote.R;

class SSOLoginForgotPasswordListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    SSOLoginForgotPasswordListener(SSOLoginFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        EventTracker2.trackEvent("account", "bind_accounts", "google_openid_forgot_password", null);
        // Only onStatus goes on to resetPassword, passing status and message unchanged. onReady,
        // onError and onClose each end with a different error snackbar.
        CommonUtils.validateEmailAddress(this.fragment.emailField.getText().toString(), new StatusListener() {
            @Override
            public void onStatus(@Nullable String status, @Nullable String message) {
                fragment.resetPassword(status, message);
            }

            @Override
            public void onReady() {
                SnackbarHelper.showStringSnackbarOn(fragment.rootView, R.string.unknown_error, 0);
            }

            @Override
            public void onError() {
                SnackbarHelper.showStringSnackbarOn(fragment.rootView, R.string.network_is_unreachable, 0);
            }

            @Override
            public void onClose() {
                // Joins the two strings with a space into one message.
                SnackbarHelper.showSnackbar(fragment.rootView, fragment.activity.getString(R.string.invalid_username_or_email) + " " + fragment.activity.getString(R.string.please_try_again), null, null, 0);
            }
        });
    }
}
