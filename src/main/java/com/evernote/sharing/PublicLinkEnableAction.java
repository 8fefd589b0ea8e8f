/*
 * Rx action that, on completion, passes its fragment and rotation animation to
 * NewSharingFragment.onPublicLinkToggled with the enabled flag set to true.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import io.reactivex.functions.Action;

class PublicLinkEnableAction implements Action {
    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkEnableAction(NewSharingFragment fragment, RotateAnimation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public void run() throws Exception {
        NewSharingFragment.onPublicLinkToggled(this.fragment, this.animation, true);
    }
}
