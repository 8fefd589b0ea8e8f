/*
 * Sleeps for the given delay on whatever thread runs it, then hands the task to ThreadHelper to
 * run on the main thread or on a background thread.
 */
package com.evernote.util;

final class DelayedRunnable implements Runnable{

    final long delayMillis;
    final boolean onMainThread;
    final Runnable task;

    DelayedRunnable(long delayMillis, boolean onMainThread, Runnable task) {
        this.delayMillis = delayMillis;
        this.onMainThread = onMainThread;
        this.task = task;
    }

    @Override
    public void run() {

        // If the sleep fails or is interrupted, the error is only logged and the task is still
        // dispatched, possibly before the full delay has passed.
        try{
            Thread.sleep(delayMillis);
        }catch(Exception e){
            ThreadHelper.logger.warn("runAfterDelayImpl - exception thrown while sleeping: ", e);
        }

        ThreadHelper.logger.debug("runAfterDelayImpl - delay done; calling run() on runnable", null);

        if(onMainThread){
            ThreadHelper.runOnMainThread(task);
        } else {
            ThreadHelper.runOnBackgroundThread(task);
        }

    }
}
