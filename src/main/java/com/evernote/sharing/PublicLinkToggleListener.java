/*
 * Animation listener that completes a public link toggle when its animation ends. It flips the
 * toggle drawable's level, refreshes the fragment's link views, reports the new state and
 * re-enables the controls. Level 1 is treated as enabled and level 0 as disabled.
 */
package com.evernote.sharing;

import android.view.animation.Animation;

import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class PublicLinkToggleListener implements Animation.AnimationListener {
    final NewSharingFragment fragment;
    final boolean shouldCopyLink;

    PublicLinkToggleListener(NewSharingFragment fragment, boolean shouldCopyLink) {
        this.fragment = fragment;
        this.shouldCopyLink = shouldCopyLink;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        NewSharingFragment.LOGGER.debug("onPublicLinkToggleSuccess.onAnimationStart()", null);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        NewSharingFragment.LOGGER.debug("onPublicLinkToggleSuccess.onAnimationEnd()", null);
        // (level + 1) % 2 swaps the two levels: 0 becomes 1 and 1 becomes 0.
        this.fragment.publicLinkToggle.setImageLevel((this.fragment.publicLinkToggle.getDrawable().getLevel() + 1) % 2);
        this.fragment.updatePublicLinkViews();
        if (this.fragment.publicLinkToggle.getDrawable().getLevel() == 1) {
            // The link is copied only when requested. A failed copy shows a toast instead of the
            // snackbar.
            if (this.shouldCopyLink) {
                if (DeviceHelper.copyText(this.fragment.mActivity, this.fragment.getPresenter().getPublicLink())) {
                    SnackbarHelper.showStringSnackbarOn(this.fragment.publicLinkToggle, R.string.link_created_and_copied_to_clipboard, 0);
                } else {
                    ToastUtils.show(R.string.operation_failed);
                }
            }
        } else {
            SnackbarHelper.showStringSnackbarOn(this.fragment.publicLinkToggle, R.string.public_link_disabled, 0);
        }
        // Both controls are re-enabled on every path, after the level and views are updated.
        this.fragment.publicLinkToggle.setEnabled(true);
        this.fragment.publicLinkButton.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        NewSharingFragment.LOGGER.debug("onPublicLinkToggleSuccess.onAnimationRepeat()", null);
    }
}
