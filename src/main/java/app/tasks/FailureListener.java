package app.tasks;

/**
 * Declares no callback, like SuccessListener. TaskWaiter supplies onFailure itself.
 */
public interface FailureListener {
}
