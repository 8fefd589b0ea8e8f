/*
 * Passes a completed task to a FailureListener only when it did not succeed. Successful tasks
 * return early; otherwise a FailureRunnable is posted to the listener's executor. The listener is
 * checked under the lock here and checked again when the runnable runs.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

final class FailureForwarder<TResult> implements ListenerForwarder<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    FailureListener failureListener;

    public FailureForwarder(@NonNull Executor executor, @NonNull FailureListener failureListener) {
        this.executor = executor;
        this.failureListener = failureListener;
    }

    @Override
    public final void deliver(@NonNull Task<TResult> task) {
        if (task.isSuccessful()) {
            return;
        }
        synchronized (lock) {
            if (failureListener == null) {
                return;
            }
        }
        executor.execute(new FailureRunnable(this, task));
    }
}
