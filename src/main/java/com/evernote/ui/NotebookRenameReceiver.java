/*
 * Broadcast receiver for notebook renames. It works only while the note list fragment is resumed,
 * and it applies the rename when the broadcast's notebook_guid equals notebookGuid3.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class NotebookRenameReceiver extends BroadcastReceiver {


    final NoteListFragment fragment;


    NotebookRenameReceiver(NoteListFragment fragment) {
        this.fragment = fragment;
    }


    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (fragment.isResumed()) {
            // The new name is stored even when the GUID does not match. TextUtils.equals treats
            // two null GUIDs as equal.
            fragment.intentName = intent.getStringExtra("notebook_new_name");
            if (TextUtils.equals(intent.getStringExtra("notebook_guid"), fragment.notebookGuid3)) {
                NoteListFragment.handleNotebookRename(fragment, fragment.intentName, fragment.wasBusinessAccount);
            }
        }
    }
}
