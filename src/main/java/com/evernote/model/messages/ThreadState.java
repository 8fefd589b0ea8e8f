package com.evernote.model.messages;

import com.evernote.message.MessageThread;

/**
 * What this user knows of one message thread: the thread itself (unset while the thread is
 * still only queued here) and the last message that the user has read in it.
 */
public class ThreadState {

    private final MessageThread messageThread;
    private final long lastReadMessageId;

    public ThreadState(MessageThread messageThread, long lastReadMessageId) {
        this.messageThread = messageThread;
        this.lastReadMessageId = lastReadMessageId;
    }

    public boolean isSetMessageThread() {
        return messageThread != null;
    }

    public MessageThread getMessageThread() {
        return messageThread;
    }

    public long getLastReadMessageId() {
        return lastReadMessageId;
    }
}
