/*
 * Delivers a finished task to a CompleteListener whatever the outcome, by posting a
 * CompleteRunnable to the listener's executor. The lock and listener fields are package-visible
 * because CompleteRunnable re-checks and calls the listener under that same lock.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

final class CompleteForwarder<TResult> implements ListenerForwarder<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    CompleteListener<TResult> completeListener;

    public CompleteForwarder(@NonNull Executor executor, @NonNull CompleteListener<TResult> completeListener) {
        this.executor = executor;
        this.completeListener = completeListener;
    }

    @Override
    public final void deliver(@NonNull Task<TResult> task) {
        synchronized (lock) {
            if (completeListener == null) {
                return;
            }
        }
        executor.execute(new CompleteRunnable(this, task));
    }
}
