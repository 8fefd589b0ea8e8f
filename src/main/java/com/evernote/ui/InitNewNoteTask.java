/*
 * Background initializer for a new note. It creates a draft, keeps any failure text, and evaluates
 * loadability and editability on this thread, then posts the rest to the fragment's handler. There
 * the rich-text latch is released and async work is reported before anything else, so both happen
 * even when initialization stops early. After that the note waits for reattachment, exits on an
 * error or missing draft, or gets its header and pending info applied.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.util.ToastUtils;

import app.text.TextHelpers;

class InitNewNoteTask implements Runnable {
    final NewNoteFragment fragment ;

    InitNewNoteTask(NewNoteFragment fragment) {
        this.fragment = fragment ;
    }

    @Override
    public void run() {
        String message = null;
        try {
            fragment.createDraft(true);
        } catch (Exception e) {
            NewNoteFragment.logger.error(TextHelpers.newBuilderWith("Draft creation failure").append(e.toString()).toString(), e);
            // Only the exception text is kept; a non-empty message later shows a toast and
            // discards the note.
            message = e.toString();
        }

        // the rest of the initialization only runs when both checks pass
        boolean skipInit = !(fragment.isNoteLoadable(false) && fragment.isEditable());

        // Effectively final copy so the posted runnable can capture it.
        String finalMessage = message;
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                NewNoteFragment.logger.debug("initNewNoteFromSavedInstance(): done! rich text countDown!", null);
                fragment.richTextLatch.countDown();
                fragment.onAsyncWorkDone();
                if (skipInit) {
                    return;
                }
                if (!fragment.isAttachedToActivity()) {
                    // Not attached yet, so initialization is marked pending instead of touching
                    // views.
                    fragment.setPendingInit(true);
                } else if (!TextUtils.isEmpty(finalMessage)) {
                    ToastUtils.Builder toast = new ToastUtils.Builder(finalMessage, 1);
                    toast.prepare();
                    toast.show();
                    fragment.discardUnsavedNoteAndExit();
                    fragment.finishActivity();
                } else if (fragment.draft == null) {
                    fragment.discardUnsavedNoteAndExit();
                    fragment.finishActivity();
                } else {
                    fragment.initNoteHeaderView();

                    // Pending title, notebook and tags are applied only when a title is pending
                    // and the title field is still empty, so typed text is not overwritten.
                    if (!TextUtils.isEmpty(fragment.pendingTitle) && TextUtils.isEmpty(fragment.titleEditText.getText())) {
                        fragment.setNoteInfo(fragment.getAccount(), null, fragment.pendingTitle, fragment.pendingNotebook, fragment.pendingTags, 1);
                    }
                    fragment.mHandler.sendEmptyMessage(207);
                }

            }
        });
    }
}
