/*
 * Background thread whose only work is posting to the fragment's handler. The posted task replaces
 * the composer content with a fixed save string, logs an analytics event, then posts a second task
 * that opens the activity's options menu.
 */
package com.evernote.ui;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.R;

class NoteSaveThread extends Thread {

    final NewNoteFragment newNoteFragment;

    NoteSaveThread(final NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void run() {
        newNoteFragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String saveStr = newNoteFragment.getAppContext().getString(R.string.fd_save_txt);
                // If setting the text fails, the error is logged and the event and the menu still
                // follow.
                try {
                    newNoteFragment.composer.setSimpleText(saveStr);
                } catch (Exception e) {
                    NewNoteFragment.logger.error("Unable to set note content", e);
                }

                EventTracker2.trackEventWithValue("internal_android_show", ((EvernoteFragmentActivity) newNoteFragment.mActivity).getGAName(), "/FDSaveNContinue", 0L);
                // Posted again rather than called here, so the menu opens on a later pass of the
                // handler queue, after this task ends.
                newNoteFragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EvernoteFragmentActivity) newNoteFragment.mActivity).openOptionsMenu();
                    }
                });
            }
        });
    }
}
