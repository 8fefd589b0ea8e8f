/*
 * Declares no methods; Tasks.TaskWaiter implements it to register for cancellation.
 */
package app.tasks;

public interface CancelListener {
}
