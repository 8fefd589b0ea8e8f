/*
 * Dialog click listener that opens VoiceMainActivity with a FRAGMENT_ID extra of 6375 and then
 * dismisses the dialog.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnevio.main.activity.VoiceMainActivity;

class VoiceMainClickListener implements View.OnClickListener {

    final NoteListFragment fragment;

    final AlertDialog dialog;

    VoiceMainClickListener(NoteListFragment noteListFragment, AlertDialog alertDialog)
    {
        fragment = noteListFragment;
        dialog = alertDialog;
    }

    public void onClick(View clickedView)
    {
        // A null context means the fragment isn't attached to a host, so nothing is started and
        // the dialog stays open.
        if (fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent();
        // With FLAG_ACTIVITY_CLEAR_TOP any activities above an existing
        // VoiceMainActivity are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_ID", 6375);
        intent.setClass(fragment.getContext(), VoiceMainActivity.class);
        fragment.startActivity(intent);
        // The dialog is dismissed only after startActivity returns.
        dialog.dismiss();
    }
}
