/*
 * Rx error consumer for a failed public link toggle. It logs the throwable, stops the rotation,
 * re-enables both link controls and shows a connection toast.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import io.reactivex.functions.Consumer;

class PublicLinkErrorConsumer implements Consumer {
    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkErrorConsumer(NewSharingFragment fragment, RotateAnimation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public void accept(Object obj) throws Exception {
        NewSharingFragment.LOGGER.error("togglePublicLink: error()", (Throwable) obj);
        // A repeat count of zero lets the rotation finish its current cycle and then stop instead
        // of looping.
        this.animation.setRepeatCount(0);
        this.fragment.publicLinkToggle.setEnabled(true);
        this.fragment.publicLinkButton.setEnabled(true);
        ToastUtils.show(R.string.offline_check_your_connection);
    }
}
