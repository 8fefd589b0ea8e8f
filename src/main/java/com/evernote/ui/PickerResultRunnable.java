/*
 * Builds the result Intent for the note picked at the given list position and hands it back to the
 * hosting activity. The notebook GUID, note GUID and media resources come from the fragment's note
 * list helper. The step that sets the result and finishes is posted to the fragment's handler, and
 * it is skipped if the fragment is no longer attached.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class PickerResultRunnable implements Runnable {
    final NoteListPickerFragment fragment;
    final int position;

    PickerResultRunnable(NoteListPickerFragment noteListPickerFragment, int i) {
        this.fragment = noteListPickerFragment;
        this.position = i;
    }

    public void run() {
        final Intent intent = new Intent();
        intent.putExtra("LINKED_NOTEBOOK_GUID", this.fragment.noteListHelper.getLinkedNotebookGuid(this.position));
        String noteGuid = this.fragment.noteListHelper.getGuid(this.position);
        intent.putExtra("note_guid", noteGuid);
        Uri withAppendedPath;
        ArrayList resourceUris = this.fragment.noteListHelper.getMediaResourceUris(this.position, null);
        // With no resources, the result carries only the two GUIDs and no data URI.
        if (resourceUris == null || resourceUris.size() <= 0) {
            withAppendedPath = null;
        } else {
            withAppendedPath = Uri.withAppendedPath((Uri) resourceUris.get(0), "data");
            intent.setDataAndType(withAppendedPath, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        NoteListPickerFragment.LOGGER.debug("picker giving guid: " + noteGuid + ", resource uri: " + withAppendedPath, null);
        this.fragment.handler.post(new Runnable() {
            public void run() {
                if (PickerResultRunnable.this.fragment.isAttachedToActivity()) {
                    PickerResultRunnable.this.fragment.mActivity.setResult(Activity.RESULT_OK, intent);
                    PickerResultRunnable.this.fragment.mActivity.finish();
                }
            }
        });
    }
}
