package com.evernote.ui.landing;

import android.view.View;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * The sign-in page of the WeChat flow: the user signs in to the account that the WeChat login is
 * bound to, or goes on to create one with a phone number (LoginFragment handles both).
 */
public class LoginFragmentFromWechat extends LoginFragmentV7<LandingActivityV7> {

    /** Tells what the sign-in is for, and offers the sign-up instead of the service switch. */
    public void showWechatLoginViews() {
        showServiceSwitch = false;
        if (createAccountView != null) {
            createAccountView.setVisibility(View.VISIBLE);
        }
        View root = getView();
        TextView title = root != null ? (TextView) root.findViewById(R.id.login_title) : null;
        if (title != null) {
            title.setText(R.string.binding_login_to_bind_wechat);
        }
    }
}
