package com.evernote.help;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A drain that the queue's single worker can't take now: the queue tries again after its delay,
 * unless it has been shut down.
 */
class ThrottledTaskRejectionHandler implements RejectedExecutionHandler {

    private final ThrottledTaskQueue<?> queue;

    ThrottledTaskRejectionHandler(ThrottledTaskQueue<?> queue) {
        this.queue = queue;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        queue.running.set(false);
        if (executor.isShutdown()) {
            return;
        }
        ThrottledTaskQueue.LOGGER.warn("rejectedExecution - the worker is busy; trying again later", null);
        queue.scheduleNext();
    }
}
