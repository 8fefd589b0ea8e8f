/*
 * Blocking task that adds one attachment to the note being composed. It first waits in awaitReady,
 * logging the activity-ready and rich-text latch counts before and after; the new-note initializer
 * is what counts the rich-text latch down. It then copies the attachment locally and prepares its
 * screen thumbnail. Last, it attaches the search results on the main thread and ends the
 * fragment's action when that stream finishes.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

class AddAttachmentTask implements Runnable {
    final NewNoteFragment fragment ;
    final Attachment attachment ;
    final String[] names ;
    final String[] guids ;

    AddAttachmentTask(NewNoteFragment fragment, Attachment attachment, String[] names, String[] guids) {
        this.fragment = fragment;
        this.attachment = attachment;
        this.names = names ;
        this.guids = guids ;
    }

    @Override
    public void run() {
        try {
            NewNoteFragment.logger.debug("addAttachment(): Wait for note to load. countDown:" + fragment.activityReadyLatch.getCount() + "/" + fragment.richTextLatch.getCount(), null);
            fragment.awaitReady();
            NewNoteFragment.logger.debug("addAttachment(): Note loaded!! countDown:" + fragment.activityReadyLatch.getCount() + "/" + fragment.richTextLatch.getCount(), null);
        } catch (InterruptedException e) {
            // An interrupt is only logged, so the copy, thumbnail and attach steps below still
            // run.
            NewNoteFragment.logger.error("addAttachment(): error encountered waiting for note to load", e);
        }

        fragment.copyAttachmentLocally(attachment);
        attachment.getThumbnailForScreen(false);
        // Subscribe and observe are both on the same scheduler; actionEnd runs when the returned
        // stream completes.
        fragment.attachSearchResults(attachment, names, this.guids)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // onErrorComplete turns a failure into completion, so actionEnd runs
                        // whether attaching succeeded or failed.
                        fragment.actionEnd();
                    }
                });
    }
}
