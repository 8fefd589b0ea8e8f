/*
 * Click handler that closes the NotGetOTP dialog with a plain dismiss and does nothing else.
 */
package com.evernote.ui.landing;

import android.view.View;

class NotGetOTPCloseListener implements View.OnClickListener {
    final NotGetOTPFragment fragment;

    NotGetOTPCloseListener(NotGetOTPFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
