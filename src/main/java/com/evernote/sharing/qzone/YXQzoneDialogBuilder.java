/*
 * Builds the Qzone share dialog from an inflated layout and wires each row to a listener. The
 * permission label toggles the options panel. Each option row gets a listener that holds this
 * builder, the label and the same three check views, always passed in the order public, private,
 * friend. Cancel is handed to the presenter, and Share hands the presenter the builder's current
 * permission value.
 */
package com.evernote.sharing.qzone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * The Qzone share dialog: the note's title, who may see the post (public, friends or only me,
 * picked in a panel that the permission row opens), Cancel and Share.
 */
class YXQzoneDialogBuilder {

    /** Who may see the post: 1 public, 2 friends, 4 only me. */
    int permission = 1;

    private final Activity activity;
    private final QzonePresenter presenter;

    YXQzoneDialogBuilder(Activity activity, QzonePresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    Dialog create(String title) {
        View root = activity.getLayoutInflater().inflate(R.layout.qzone_share_dialog, null);
        ((TextView) root.findViewById(R.id.qzone_title)).setText(title);

        TextView label = root.findViewById(R.id.qzone_permission_label);
        View panel = root.findViewById(R.id.qzone_permission_panel);
        label.setOnClickListener(new ExpandToggleListener(this, panel, label));

        View publicView = root.findViewById(R.id.qzone_public_check);
        View friendView = root.findViewById(R.id.qzone_friend_check);
        View privateView = root.findViewById(R.id.qzone_private_check);
        root.findViewById(R.id.qzone_public).setOnClickListener(
                new PublicOptionListener(this, publicView, privateView, friendView, label));
        root.findViewById(R.id.qzone_friend).setOnClickListener(
                new FriendOptionListener(this, publicView, privateView, friendView, label));
        root.findViewById(R.id.qzone_private).setOnClickListener(
                new PrivateOptionListener(this, publicView, privateView, friendView, label));

        root.findViewById(R.id.qzone_cancel).setOnClickListener(new CancelClickListener(presenter));
        // The lambda reads the permission field when Share is tapped, not when the dialog is
        // built. The presenter therefore gets whatever value the field holds at that moment, which
        // is 1 until something changes it.
        root.findViewById(R.id.qzone_share).setOnClickListener(v -> presenter.onShareClicked(permission));

        return new AlertDialog.Builder(activity).setView(root).create();
    }
}
