package com.evernote.messaging;

import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget;

/**
 * Opens a notebook that a message of a thread carries, off the main thread, for a
 * MessagesAdapter.ViewOpener; the notebook's guid leaves the opener's in-flight set at the end.
 */
class NotebookLinkOpenThread extends Thread {

    private final MessagesAdapter.ViewOpener opener;
    private final NoteLinkTarget target;
    private final long messageThreadId;

    NotebookLinkOpenThread(MessagesAdapter.ViewOpener opener, NoteLinkTarget target, long messageThreadId) {
        this.opener = opener;
        this.target = target;
        this.messageThreadId = messageThreadId;
    }

    @Override
    public void run() {
        try {
            if (!opener.account.getMessageUtil().openNotebook(opener.fragment, opener.handler, target,
                    messageThreadId)) {
                MessagesAdapter.LOG.error("Couldn't view notebook", null);
            }
        } finally {
            opener.openingKeys.remove(target.noteGuid);
        }
    }
}
