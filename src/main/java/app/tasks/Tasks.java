/*
 * Blocks a background thread until a task completes, then returns its result or throws
 * ExecutionException wrapping its exception. An incomplete task gets one TaskWaiter registered as
 * its success, failure and cancel listener on the inline executor, so the completing thread
 * releases the latch directly.
 */
package app.tasks;

import androidx.annotation.NonNull;

import com.evernote.util.CommonUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class Tasks {
    public static <TResult> TResult await(@NonNull Task<TResult> task) throws ExecutionException, InterruptedException {
        // This check comes first because the method may block on the latch.
        CommonUtils.checkNotOnMainThread("Must not be called on the main application thread");
        CommonUtils.checkNotNullWithMessage(task, "Task must not be null");
        if (task.isComplete()) {
            return Tasks.unwrapResult(task);
        }
        TaskWaiter taskWaiter = new TaskWaiter(null);
        // Only one of the success and failure forwarders passes its outcome test, so the single
        // latch count is released once.
        task.addOnSuccessListener(TaskExecutors.directExecutor,
                taskWaiter);
        task.addOnFailureListener(TaskExecutors.directExecutor,
                taskWaiter);
        task.addOnCanceledListener(TaskExecutors.directExecutor,
                taskWaiter);
        taskWaiter.await();
        return Tasks.unwrapResult(task);
    }

    private static <TResult> TResult unwrapResult(Task<TResult> task) throws ExecutionException {
        // Example: a task that failed with an IOException is not successful, so await throws an
        // ExecutionException whose cause is that IOException.
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    static final class TaskWaiter implements CancelListener, FailureListener, SuccessListener {
        /**
         * With a count of one, the first onSuccess or onFailure releases await, and further
         * countDown calls leave the count at zero.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private TaskWaiter() {
        }

        TaskWaiter(NoOpRunnable noOpRunnable) {
            this();
        }

        public final void await() throws InterruptedException {
            latch.await();
        }

        public final void onFailure(@NonNull Exception exc) {
            latch.countDown();
        }

        public final void onSuccess(Object obj) {
            latch.countDown();
        }
    }
}
