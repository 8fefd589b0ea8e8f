/*
 * Unchecked wrapper that TaskImpl.getResult throws around a failed task's exception.
 */
package app.tasks;

public class TaskException extends RuntimeException {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
