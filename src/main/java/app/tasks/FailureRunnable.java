/*
 * Runs on the failure listener's executor and reports the task's exception to the listener while
 * holding the forwarder's lock.
 */
package app.tasks;

final class FailureRunnable implements Runnable {
    private final FailureForwarder forwarder;
    private final Task task;

    FailureRunnable(FailureForwarder failureForwarder, Task task) {
        this.forwarder = failureForwarder;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (forwarder.lock) {
            // onFailure is reached through a cast, so only a Tasks.TaskWaiter listener can be
            // delivered; any other FailureListener makes run throw ClassCastException.
            if (forwarder.failureListener != null) {
                // Failure listeners are always Tasks.TaskWaiter instances.
                ((Tasks.TaskWaiter) forwarder.failureListener).onFailure(task.getException());
            }
        }
    }
}
