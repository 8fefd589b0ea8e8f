/*
 * Defines the read side of an asynchronous result. Callers register listeners, each paired with
 * the Executor that runs it, and query completion, success, result and exception. isSuccessful
 * means the task finished without an exception. In TaskImpl, getResult fails before completion and
 * rethrows a stored exception wrapped in TaskException.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
    public abstract @NonNull Task<TResult> addOnCanceledListener(@NonNull Executor executor, @NonNull CancelListener cancelListener);

    public abstract @NonNull Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull CompleteListener<TResult> completeListener);

    public abstract @NonNull Task<TResult> addOnFailureListener(@NonNull Executor executor, @NonNull FailureListener failureListener);

    public abstract @NonNull Task<TResult> addOnSuccessListener(@NonNull Executor executor, @NonNull SuccessListener<? super TResult> successListener);

    public abstract @Nullable Exception getException();

    public abstract TResult getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
