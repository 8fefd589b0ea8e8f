/*
 * Click handler that submits the SSO login fragment through its submit method.
 */
package com.evernote.ui.landing;

import android.view.View;

class SSOLoginClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;
    SSOLoginClickListener(SSOLoginFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        this.fragment.submit();
    }
}
