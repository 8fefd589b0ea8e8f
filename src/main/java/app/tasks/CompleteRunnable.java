/*
 * Runs on the complete listener's executor and calls onComplete inside one hold of the forwarder's
 * lock, the same lock that guards the forwarder's own null check.
 */
package app.tasks;

final class CompleteRunnable implements Runnable {
    private final CompleteForwarder forwarder;
    private final Task task;

    CompleteRunnable(CompleteForwarder completeForwarder, Task task) {
        this.forwarder = completeForwarder;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (forwarder.lock) {
            if (forwarder.completeListener != null) {
                forwarder.completeListener.onComplete(task);
            }
        }
    }
}
