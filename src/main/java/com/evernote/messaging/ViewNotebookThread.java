/*
 * Opens a notebook attachment from the thread info screen on its own thread, using the fragment's
 * account, toolbar host, handler and callback. A failed open is logged. The finally block always
 * removes the target's guid from the fragment's pendingOpens set, whether the open succeeds, fails
 * or throws.
 */
package com.evernote.messaging;

import com.evernote.publicinterface.NoteLinkUtils;

class ViewNotebookThread extends Thread {

    final MessageThreadInfoFragment fragment;
    final NoteLinkUtils.NoteLinkTarget target;

    ViewNotebookThread(MessageThreadInfoFragment fragment, NoteLinkUtils.NoteLinkTarget target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            boolean wasViewed = fragment.getAccount().getMessageUtil().openNotebook(fragment.toolbarHost,
                    fragment.mHandler,
                    target,
                    fragment.callback);
            if (!wasViewed) {
                MessageThreadInfoFragment.LOG.error("Couldn't view notebook", null);
            }
        } finally {
            // Clearing here lets the item click listener accept a new tap on this notebook once
            // the current attempt ends.
            fragment.pendingOpens.remove(target.noteGuid);
        }
    }
}
