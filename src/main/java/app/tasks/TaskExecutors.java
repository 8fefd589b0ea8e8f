/*
 * Supplies two shared executors. One posts each command to the main Looper's Handler, so the
 * command runs later on the main thread. The other is package-private, runs commands inline, and
 * is used by Tasks.await.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    public static final Executor mainThreadExecutor = new MainThreadExecutor();
    static final Executor directExecutor = new DirectExecutor();

    private static final class MainThreadExecutor
    implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }
}
