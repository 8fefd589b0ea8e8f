/*
 * Pairs a CancelListener with the Executor it was registered with, so TaskImpl can queue it in the
 * CallbackQueue like the other listener forwarders.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

final class CancelForwarder<TResult> implements ListenerForwarder<TResult> {
    private final Object lock = new Object();
    private final Executor executor;
    private CancelListener cancelListener;

    public CancelForwarder(@NonNull Executor executor, @NonNull CancelListener cancelListener) {
        this.executor = executor;
        this.cancelListener = cancelListener;
    }

    @Override
    public final void deliver(@NonNull Task task) {
        // Cancellation is never reported; only a missing task fails here.
        if ((TaskImpl) task == null) {
            throw null;
        }
    }
}
