/*
 * Opens a note attachment from the thread info screen on its own thread, using the fragment's
 * account, toolbar host, handler and callback. A failed open is logged. The finally block always
 * clears the note's guid from the fragment's pendingOpens set, so the item can be tapped again
 * even after an exception.
 */
package com.evernote.messaging;

import com.evernote.publicinterface.NoteLinkUtils;

class ViewNoteThread extends Thread {

    final MessageThreadInfoFragment fragment;
    final NoteLinkUtils.NoteLinkTarget target;

    ViewNoteThread(MessageThreadInfoFragment fragment, NoteLinkUtils.NoteLinkTarget target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            boolean wasViewed = fragment.getAccount().getMessageUtil().openNote(fragment.toolbarHost,
                    fragment.mHandler,
                    target,
                    fragment.callback,
                    false);
            if (!wasViewed) {
                MessageThreadInfoFragment.LOG.error("Couldn't view notebook", null);
            }
        } finally {
            // Runs even when openNote throws. Without it, the guid would stay in pendingOpens and
            // every later tap on this note would be ignored.
            fragment.pendingOpens.remove(target.noteGuid);
        }
    }
}
