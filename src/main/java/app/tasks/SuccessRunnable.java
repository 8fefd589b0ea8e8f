/*
 * Runs on the success listener's executor and passes the task's result to the listener while
 * holding the forwarder's lock.
 */
package app.tasks;

final class SuccessRunnable implements Runnable {
    private final SuccessForwarder forwarder;
    private final Task task;

    SuccessRunnable(SuccessForwarder successForwarder, Task task) {
        this.forwarder = successForwarder;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (forwarder.lock) {
            // A SuccessListener that is not a Tasks.TaskWaiter makes the cast below throw
            // ClassCastException.
            if (forwarder.successListener != null) {
                // Success listeners are always Tasks.TaskWaiter instances.
                ((Tasks.TaskWaiter) forwarder.successListener).onSuccess(task.getResult());
            }
        }
    }
}
