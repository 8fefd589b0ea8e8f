/*
 * Collects the fragment's unsaved attachments into fresh lists and emits one Boolean telling
 * whether any non-null attachment has a type code from 0 to 12 inclusive.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class AttachmentTypeChecker implements ObservableOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    AttachmentTypeChecker(CeNoteFragment ceNoteFragment) {
        fragment = ceNoteFragment;

    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        ArrayList<AttachmentAdapter.AttachmentItem> attachmentsItem = new ArrayList<AttachmentAdapter.AttachmentItem>();
        // The fragment fills both lists, but only the attachment list is read here; the item list
        // is discarded.
        fragment.addUnsavedAttachments(attachments, attachmentsItem);
        boolean typeFile = false;
        for (Attachment attachment : attachments) {
            if (attachment != null) {
                int type = attachment.attachmentType;
                // The bounds are inclusive, so type 12 sets the flag while 13 or -1 does not; once
                // set, the flag stays true.
                if (type >= 0 && type <= 12) {
                    typeFile = true;
                }
            }
        }
        emitter.onNext(typeFile);
    }
}
