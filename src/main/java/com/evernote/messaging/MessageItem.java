package com.evernote.messaging;

import com.evernote.message.Message2;
import com.evernote.message.MessageThreadChange;

/**
 * One row of a message thread: a message (sent or still pending) or a change of the thread.
 */
public class MessageItem {

    private final Message2 message;
    private final MessageThreadChange threadChange;

    public MessageItem(Message2 message) {
        this.message = message;
        this.threadChange = null;
    }

    public MessageItem(MessageThreadChange threadChange) {
        this.message = null;
        this.threadChange = threadChange;
    }

    public Message2 getMessage() {
        return message;
    }

    public MessageThreadChange getThreadChange() {
        return threadChange;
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
