/*
 * Selects the private visibility option. On click it shows only the private marker, hides the
 * other two, sets the label to the private text and records permission code 4 on the dialog
 * builder.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.voicenote.R;

class PrivateOptionListener implements View.OnClickListener {

    final View publicView, friendView, privateView;
    final TextView label;
    final YXQzoneDialogBuilder builder;

    PrivateOptionListener(YXQzoneDialogBuilder builder, View publicView, View privateView, View friendView, TextView label) {
        this.builder = builder;
        this.publicView = publicView;
        this.privateView = privateView;
        this.friendView = friendView;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE keeps the hidden markers' space, so switching options does not move the
        // layout.
        publicView.setVisibility(View.INVISIBLE);
        privateView.setVisibility(View.VISIBLE);
        friendView.setVisibility(View.INVISIBLE);
        label.setText(R.string.qzone_permission_private);
        // Overwrites whatever the friend or public listener stored last; 4 marks private here.
        builder.permission = 4;
    }
}
