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
        // A fragment without a context is not attached, so nothing is started.
        if (fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent();
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing
        // VoiceMainActivity are cleared.
        intent.addFlags(67108864);
        intent.putExtra("FRAGMENT_ID", 6375);
        intent.setClass(fragment.getContext(), VoiceMainActivity.class);
        fragment.startActivity(intent);
        // The dialog is dismissed only after the activity has been launched.
        dialog.dismiss();
    }
}
