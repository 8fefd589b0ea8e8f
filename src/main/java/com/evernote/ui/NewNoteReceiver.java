/*
 * For any intent it receives, copies the editor content into the fragment and then runs the
 * fragment's pre-save step, with the sync first.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewNoteReceiver extends BroadcastReceiver {
    final NewNoteFragment fragment;

    NewNoteReceiver(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.syncEditorContent();
        this.fragment.onPreSave();
    }
}
