/*
 * Receives the finished task, succeeded or failed, on the executor given at registration.
 */
package app.tasks;

import androidx.annotation.NonNull;

public interface CompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
