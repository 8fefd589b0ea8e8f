/*
 * Passes a completed task to a SuccessListener only when it succeeded, by posting a
 * SuccessRunnable to the listener's executor; failed tasks return early. Because deliver is
 * reached only after completion, isSuccessful here means there is no stored exception.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

final class SuccessForwarder<TResult> implements ListenerForwarder<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    SuccessListener<? super TResult> successListener;

    public SuccessForwarder(@NonNull Executor executor, @NonNull SuccessListener<? super TResult> successListener) {
        this.executor = executor;
        this.successListener = successListener;
    }

    @Override
    public final void deliver(@NonNull Task<TResult> task) {
        if (!task.isSuccessful()) {
            return;
        }
        synchronized (lock) {
            if (successListener == null) {
                return;
            }
        }
        executor.execute(new SuccessRunnable(this, task));
    }
}
