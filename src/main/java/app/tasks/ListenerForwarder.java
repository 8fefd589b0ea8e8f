/*
 * Lets CallbackQueue deliver a completed task to any listener wrapper in the same way.
 */
package app.tasks;

import androidx.annotation.NonNull;

interface ListenerForwarder<TResult> {
    void deliver(@NonNull Task<TResult> task);
}
