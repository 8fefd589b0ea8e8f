package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.android.permission.Permission;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OK of the export dialog: prepares the export of the checked attachments and asks for the storage
 * permission, whose answer starts it (EvernoteFragment.onRequestPermissionsResult).
 */
class ExportAttachmentsClickListener implements DialogInterface.OnClickListener {
    /** Request code of the storage permission asked for an export. */
    static final int REQUEST_EXPORT_STORAGE = 306;

    final SingleNoteFragment fragment;
    final AttachmentAdapter adapter;

    ExportAttachmentsClickListener(SingleNoteFragment fragment, AttachmentAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] guids = selectedGuids(adapter);
        if (guids.length == 0 || !fragment.isAttachedToActivity()) {
            return;
        }
        fragment.exportResources(fragment.getAccount(), guids, null, true, null);
        fragment.requestPermissions(Permission.STORAGE.getManifestPermissions(), REQUEST_EXPORT_STORAGE);
    }

    /** The resource guids of the checked rows, found by their names. */
    static String[] selectedGuids(AttachmentAdapter adapter) {
        List<String> names = Arrays.asList(adapter.getSelectedNames());
        List<String> guids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Attachment attachment = (Attachment) adapter.getItem(i);
            if (attachment.guid != null && names.contains(attachment.filename)) {
                guids.add(attachment.guid);
            }
        }
        return guids.toArray(new String[0]);
    }
}
