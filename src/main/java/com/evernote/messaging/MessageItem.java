package com.evernote.messaging;

import com.evernote.message.Message;
import com.evernote.message.MessageThreadChange;

/**
 * One row of a message thread: a message (sent or still pending) or a change of the thread.
 */
public class MessageItem {

    private final Message message;
    private final MessageThreadChange threadChange;

    public MessageItem(Message message) {
        this.message = message;
        this.threadChange = null;
    }

    public MessageItem(MessageThreadChange threadChange) {
        this.message = null;
        this.threadChange = threadChange;
    }

    public Message getMessage() {
        return message;
    }

    public MessageThreadChange getThreadChange() {
        return threadChange;
    }

    /** The sender of the message, or the user who made the change. */
    public int getUserId() {
        return message != null ? message.getSenderId() : threadChange.getChangedByUserId();
    }

    /** When the message was sent, or the change made. */
    public long getTimestamp() {
        return message != null ? message.getSentAt() : threadChange.getChangedAt();
    }

    /**
     * Messages of one sender that follow each other share a group; each thread change stands
     * alone.
     */
    public Object getGroupKey() {
        if (message != null) {
            return "sender:" + message.getSenderId();
        }
        return threadChange;
    }
}
