package com.evernote.ui;

import android.net.Uri;

import com.evernote.eninkcontrol.EInkGlHelper;

/**
 * Runs after the attachment's async work; does nothing if the fragment has detached, so a late
 * callback never touches a dead view.
 */
class AttachmentUploadTask implements Runnable {

    final NewNoteFragment.AttachmentWrapper fragmentWrapper;

    AttachmentUploadTask(NewNoteFragment.AttachmentWrapper v) {
        this.fragmentWrapper = v ;
    }

    @Override
    public void run() {
        if ( fragmentWrapper.fragment.isAttachedToActivity()) {
            fragmentWrapper.fragment.dismissProgressDialog();
            // The URI depends on the account's user id, whether the note is in a linked notebook,
            // and the attachment guid, so it must be built after async work completes.
            Uri uri = EInkGlHelper.resourceUri(fragmentWrapper.fragment.getAccount().info().getUserId(), fragmentWrapper.fragment.mIsLinkedNote, fragmentWrapper.attachment.guid);
            fragmentWrapper.attachment.setUri(uri);
            fragmentWrapper.fragment.viewAttachment(fragmentWrapper.attachment, fragmentWrapper.flag) ;
        }
    }

}
