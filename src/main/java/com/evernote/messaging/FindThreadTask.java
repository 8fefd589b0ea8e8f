package com.evernote.messaging;

/**
 * Finding the thread that a message to a set of recipients belongs to (see
 * MessageUtil.findThread).
 */
public final class FindThreadTask {

    private FindThreadTask() {
    }

    /**
     * The sent thread and the still-queued thread whose participants are the recipients; -1 for
     * none.
     */
    public static class Result {
        public final long threadId;
        public final long queuedThreadId;

        public Result(long threadId, long queuedThreadId) {
            this.threadId = threadId;
            this.queuedThreadId = queuedThreadId;
        }
    }
}
