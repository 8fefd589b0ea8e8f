/*
 * Closes the SSO login dialog with dismissAllowingStateLoss, which also works after the activity
 * has saved its state.
 */
package com.evernote.ui.landing;

import android.view.View;

class SSOLoginDismissListener implements View.OnClickListener {
    final SSOLoginFragment fragment;
    SSOLoginDismissListener(SSOLoginFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        this.fragment.dismissAllowingStateLoss();
    }
}
