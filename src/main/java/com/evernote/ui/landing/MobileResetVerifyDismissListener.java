/*
 * Click handler that closes the mobile reset verify dialog with dismissAllowingStateLoss, so it
 * still works after state is saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class MobileResetVerifyDismissListener implements View.OnClickListener {
    final MobileResetVerifyFragment fragment;

    MobileResetVerifyDismissListener(MobileResetVerifyFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        this.fragment.dismissAllowingStateLoss();
    }
}
