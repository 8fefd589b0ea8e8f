/*
 * Declares no methods; SuccessRunnable reaches onSuccess through a cast to Tasks.TaskWaiter.
 */
package app.tasks;

public interface SuccessListener<TResult> {
}
