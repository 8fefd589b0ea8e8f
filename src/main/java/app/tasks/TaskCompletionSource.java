/*
 * Producer side of a task: it owns one TaskImpl, hands it out through getTask, and completes it.
 * The set methods fail if the task is already complete, while the try variants return false
 * instead.
 */
package app.tasks;

import androidx.annotation.NonNull;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public @NonNull
    Task<TResult> getTask() {
        return task;
    }

    public void setException(@NonNull Exception exc) {
        task.setException(exc);
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public boolean trySetException(@NonNull Exception exc) {
        return task.trySetException(exc);
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }
}
