/*
 * Starts WeChat login from the Bob landing screen. It logs the click and sets LandingActivity's
 * static WeChat flags. Unless an account is already logged in, it then shows the host's progress
 * dialog and launches WechatLoginManager.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

class BobLandingWechatClickListener implements View.OnClickListener {
    final BobLandingFragment fragment;

    BobLandingWechatClickListener(BobLandingFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        EventTracker2.trackEvent("login_page", "click_wechat", " ", null);
        LandingActivity.mWechatLoginLoading = true;
        LandingActivity.isWechatLoginFromOneClick = false;
        // The flags are set before this check, so they stay set even when the early return skips
        // the launch.
        if (AppLocator.accountManager().hasLoggedInAccount()) {
            return;
        }
        ((AuthFragmentHost) this.fragment.activity).showGenericProgressDialog();
        // The fragment's landing screen is the progress host for this launch.
        new WechatLoginManager(null).launchWechatLogin(fragment::getProgressHost);
    }
}
