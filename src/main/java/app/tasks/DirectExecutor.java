/*
 * Runs each command immediately on the calling thread, before execute returns.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    @Override
    public final void execute(@NonNull Runnable command) {
        command.run();
    }
}
