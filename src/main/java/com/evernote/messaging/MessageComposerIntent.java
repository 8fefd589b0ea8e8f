/*
 * Collects the identity of a note or notebook through chained setters and turns it into a
 * plain-text share intent. Each setter stores one field and returns the same builder, so calls can
 * be chained in any order and any of them skipped. build() copies every field into string-keyed
 * extras of an ACTION_SEND intent and wraps it in a system chooser titled with the title.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.avatar.Avatar;

/** Builds the intent that sends a note (or notebook) to someone through the system share sheet. */
public final class MessageComposerIntent {

    private MessageComposerIntent() {
    }

    /**
     * Skipped setters leave the Java defaults (false, 0, null), and build() still writes those as
     * extras. For example, a builder without setRequestCode yields REQUEST_CODE 0, and one without
     * setNoteGuid yields a null NOTE_GUID.
     */
    public static final class Builder {
        private final Context context;
        private boolean sharingNote;
        private int attachmentType;
        private String noteGuid;
        private String notebookGuid;
        private boolean linked;
        private boolean business;
        private String title;
        private boolean allowReply;
        private boolean openedFromNote;
        private Avatar avatar;
        private int requestCode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSharingNote(boolean sharingNote) {
            this.sharingNote = sharingNote;
            return this;
        }

        public Builder setAttachmentType(int attachmentType) {
            this.attachmentType = attachmentType;
            return this;
        }

        public Builder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        public Builder setNotebookGuid(String notebookGuid) {
            this.notebookGuid = notebookGuid;
            return this;
        }

        public Builder setLinked(boolean linked) {
            this.linked = linked;
            return this;
        }

        public Builder setBusiness(boolean business) {
            this.business = business;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAllowReply(boolean allowReply) {
            this.allowReply = allowReply;
            return this;
        }

        public Builder setOpenedFromNote(boolean openedFromNote) {
            this.openedFromNote = openedFromNote;
            return this;
        }

        public Builder setAvatar(Avatar avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** A chooser over ACTION_SEND carrying the title as text and the note's identity as extras. */
        public Intent build() {
            // The same title serves as subject, body text and chooser title, so with no title set
            // all three are null.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title);
            intent.putExtra("SHARING_NOTE", sharingNote);
            intent.putExtra("ATTACHMENT_TYPE", attachmentType);
            intent.putExtra("NOTE_GUID", noteGuid);
            intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            intent.putExtra("IS_LINKED", linked);
            intent.putExtra("IS_BUSINESS", business);
            intent.putExtra("ALLOW_REPLY", allowReply);
            intent.putExtra("OPENED_FROM_NOTE", openedFromNote);
            intent.putExtra("REQUEST_CODE", requestCode);
            // RECIPIENT is the one extra that is left out entirely when unset, so a receiver has
            // to test for the key rather than read a default.
            if (avatar != null) {
                intent.putExtra("RECIPIENT", avatar.toString());
            }
            // createChooser returns a new intent that holds this one as its EXTRA_INTENT, so the
            // extras above sit on the inner intent, not on the returned one.
            return Intent.createChooser(intent, title);
        }
    }
}
