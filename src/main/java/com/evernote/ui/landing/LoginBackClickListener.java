/*
 * Back button handler for the login fragment that forwards the click to its host activity's
 * onBackPressed.
 */
package com.evernote.ui.landing;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginBackClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.onBackPressed();
    }
}
