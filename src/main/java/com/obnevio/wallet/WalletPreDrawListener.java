/*
 * Runs just before WalletActivity's root view draws, when its height is known. It sizes the
 * content area, shows dialog 828 and starts loading wallet data.
 */
package com.obnevio.wallet;

import android.view.ViewTreeObserver;

import com.evernote.util.CommonUtils;

class WalletPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WalletActivity activity;

    WalletPreDrawListener(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so later frames do not repeat the load.
        activity.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        // contentHeight is the root height minus 108 dp converted to pixels.
        activity.contentHeight = activity.rootView.getHeight() - CommonUtils.dpToPx(activity, 108.0f);
        activity.betterShowDialog(828);
        activity.loadWalletData();
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
