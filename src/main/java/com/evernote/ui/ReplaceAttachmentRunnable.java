/*
 * Background task that waits for the note to be ready and then applies a replaced attachment. It
 * posts a progress dialog to the fragment's handler, calls awaitReady on the current thread, and
 * then posts the UI work. That UI work applies the attachment, dismisses the dialog and shows the
 * returned message. All view work goes through mHandler, while the waiting stays on this thread.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class ReplaceAttachmentRunnable implements Runnable {


    final NewNoteFragment fragment;


    ReplaceAttachmentRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }


    @Override // java.lang.Runnable
    public void run() {
        try {
            // The logged latch counts show how far the activity and the rich text are from ready,
            // before and after waiting.
            NewNoteFragment.LOGGER.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + fragment.activityReadyLatch.getCount() + "/" + fragment.richTextLatch.getCount(), null);
            fragment.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    fragment.showProgressDialog(3386);
                }
            });

            fragment.awaitReady();
            NewNoteFragment.LOGGER.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + fragment.activityReadyLatch.getCount() + "/" + fragment.richTextLatch.getCount(), null);
            fragment.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // applyReplacedAttachment returns a string resource id, and -1 means there is
                    // no message to show.
                    int messageResId = fragment.applyReplacedAttachment();
                    fragment.dismissProgressDialog();
                    if (messageResId != -1) {
                        ToastUtils.show(messageResId, Toast.LENGTH_SHORT, 0);
                    }
                }
            });
        } catch (Exception e) {
            NewNoteFragment.LOGGER.error("handleReplaceAttachmentResultWhenReady(): error:", e);
            // On failure the progress dialog is still dismissed through the handler, so it does
            // not stay on screen.
            fragment.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    fragment.dismissProgressDialog();
                }
            });
            ToastUtils.show(R.string.unknown_error, Toast.LENGTH_LONG, 0);
        }
    }
}
