package com.evernote.ui;

import com.evernote.util.FileUtils2;
import com.evernote.util.ShareIntentHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Attaches each shared item to the new note, checking size against the note limit.
 */
class AddAttachmentsTask implements Runnable {
    final NewNoteFragment fragment;
    final ArrayList uris;

    AddAttachmentsTask(NewNoteFragment fragment, ArrayList uris) {
        this.fragment = fragment;
        this.uris = uris;
    }

    @Override
    public void run() {
        Iterator iterator = this.uris.iterator();

        while (iterator.hasNext()) {
            ShareIntentHelper.ShareItem item = (ShareIntentHelper.ShareItem) iterator.next();
            // The size check counts existing content plus attachments already added toward the
            // note size limit (the account's own limits, not the premium check).
            long size = FileUtils2.checkAttachmentSize(this.fragment.getAppContext(), this.fragment.getAccount().getSessionInfo(), item.uri, this.fragment.contentSize + this.fragment.attachmentSize, false);
            // Mode 4 is passed as given for shared-item attachments.
            this.fragment.attachFromUri(item.uri, 4, item.mimeType, size);
        }
    }
}
