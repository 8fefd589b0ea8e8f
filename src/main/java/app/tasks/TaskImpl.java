/*
 * Implements a task that completes at most once, with a result or an exception, and forwards
 * completion to listeners through a CallbackQueue. Each add method enqueues a forwarder and then
 * drains if the task is already complete. Each set method marks completion under the lock and then
 * drains. This means a listener is delivered whether it is added before or after completion. The
 * complete, result and exception fields are read and written only under one lock.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.CommonUtils;

import java.util.concurrent.Executor;

final class TaskImpl<TResult> extends Task<TResult> {
    private final CallbackQueue<TResult> callbacks = new CallbackQueue<>();
    private final Object lock = new Object();
    /**
     * Set true at most once, by a set method. Result and exception mean something only after that,
     * and a non-null exception marks failure.
     */
    private boolean complete;
    private TResult result;
    private Exception exception;

    @Override
    public final TResult getResult() {
        TResult tResult;
        synchronized (lock) {
            // This fails before completion. After a failure it rethrows the stored exception
            // wrapped in TaskException instead of returning a result.
            CommonUtils.checkStateWithMessage(complete, "Task is not yet complete");
            if (exception != null) {
                throw new TaskException(exception);
            }
            tResult = result;
        }
        return tResult;
    }

    public final void setException(@NonNull Exception exception) {
        CommonUtils.checkNotNullWithMessage(exception, "Exception must not be null");
        synchronized (lock) {
            CommonUtils.checkStateWithMessage(!complete, "Task is already complete");
            complete = true;
            this.exception = exception;
        }
        // The drain runs after the lock is released, so listener code run by the forwarders is
        // never inside this task's lock.
        callbacks.drain(this);
    }

    public final void setResult(TResult result) {
        synchronized (lock) {
            CommonUtils.checkStateWithMessage(!complete, "Task is already complete");
            complete = true;
            this.result = result;
        }
        callbacks.drain(this);
    }

    /**
     * Handles listeners added after completion, which would otherwise stay queued because no later
     * set call drains again.
     */
    private final void notifyIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        callbacks.drain(this);
    }

    @NonNull
    @Override
    public final Task<TResult> addOnCanceledListener(@NonNull Executor executor, @NonNull CancelListener cancelListener) {
        // The enqueue comes before the completion check. If another thread completes the task
        // between the two steps, either its drain or this one finds the new forwarder.
        callbacks.enqueue(new CancelForwarder<>(executor, cancelListener));
        notifyIfComplete();
        return this;
    }

    @NonNull
    @Override
    public final Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull CompleteListener<TResult> completeListener) {
        callbacks.enqueue(new CompleteForwarder<>(executor, completeListener));
        notifyIfComplete();
        return this;
    }

    @NonNull
    @Override
    public final Task<TResult> addOnFailureListener(@NonNull Executor executor, @NonNull FailureListener failureListener) {
        callbacks.enqueue(new FailureForwarder<>(executor, failureListener));
        notifyIfComplete();
        return this;
    }

    @NonNull
    @Override
    public final Task<TResult> addOnSuccessListener(@NonNull Executor executor, @NonNull SuccessListener<? super TResult> successListener) {
        // Example: after setResult(5), this enqueues the forwarder and notifyIfComplete sees
        // complete. The drain then calls SuccessForwarder.deliver, isSuccessful is true, and the
        // executor runs onSuccess with 5.
        callbacks.enqueue(new SuccessForwarder<>(executor, successListener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final @Nullable
    Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            // A null result still counts as success, so setResult(null) gives true. A stored
            // exception or an incomplete task gives false.
            return complete && exception == null;
        }
    }

    public final boolean trySetException(@NonNull Exception exc) {
        CommonUtils.checkNotNullWithMessage(exc, "Exception must not be null");
        synchronized (lock) {
            // A second completion attempt returns false without draining, whereas setException
            // fails its state check instead.
            if (complete) {
                return false;
            }
            complete = true;
            exception = exc;
        }
        callbacks.drain(this);
        return true;
    }

    public final boolean trySetResult(TResult tResult) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = tResult;
        }
        callbacks.drain(this);
        return true;
    }
}
