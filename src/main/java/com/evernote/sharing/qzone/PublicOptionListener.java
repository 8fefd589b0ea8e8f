/*
 * Selects the public visibility option. On click it shows only the public marker, hides the friend
 * and private markers, updates the label and records permission code 1 on the dialog builder.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.voicenote.R;

class PublicOptionListener implements View.OnClickListener {

    final View publicView, friendView, privateView;
    final TextView label;
    final YXQzoneDialogBuilder builder;

    /**
     * Argument order is public, private, friend, the same as in the other option listeners.
     */
    PublicOptionListener(YXQzoneDialogBuilder builder, View publicView, View privateView, View friendView, TextView label) {
        this.builder = builder;
        this.publicView = publicView;
        this.privateView = privateView;
        this.friendView = friendView;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        publicView.setVisibility(View.VISIBLE);
        privateView.setVisibility(View.INVISIBLE);
        friendView.setVisibility(View.INVISIBLE);
        label.setText(R.string.qzone_permission_public);
        // The friend and private listeners write 2 and 4, so the last option tapped wins.
        builder.permission = 1;
    }
}
