/*
 * Runs Runnables on a chosen thread: after a delay on a fresh thread, in the background, or on the
 * main thread. runOnBackgroundThread and runOnMainThread return true only when the work was handed
 * to another thread; they return false for a null runnable or when it ran inline on the caller.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

public class ThreadHelper {
    protected static final TaggedLogger logger = TaggedLogger.forClass(ThreadHelper.class);

    /**
     * Bound to the main looper once, at class load.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * A negative delay is clamped to 0 and a null runnable is only logged. Each accepted call
     * starts a new thread that receives the delay, the thread choice and the runnable.
     */
    public static void runAfterDelay(long delayMs, boolean runOnMainThread, @Nullable Runnable runnable) {
        if (delayMs < 0) {
            logger.warn("runAfterDelay - delayMs is negative; setting to 0", null);
            delayMs = 0;
        }
        if (runnable == null) {
            logger.warn("runAfterDelay - runnable is null; aborting", null);
        } else {
            logger.debug("runAfterDelayImpl - delayMs = " + delayMs + "; runOnMainThread = " + runOnMainThread, null);
            new Thread(new DelayedRunnable(delayMs, runOnMainThread, runnable)).start();
        }
    }


    public static void runAfterDelayOnBackgroundThread(long delayMs, @NonNull Runnable runnable) {
        try {
            runAfterDelay(delayMs, false, runnable);
        } catch (Exception e) {
            logger.error("runAfterDelayOnBackgroundThread - exception thrown: ", e);
        }
    }


    /**
     * Called from the main thread, this starts a new thread and returns true. From any other
     * thread the runnable runs synchronously on the caller and false is returned.
     */
    public static boolean runOnBackgroundThread(@Nullable Runnable runnable) {
        boolean didLaunch;
        if (runnable == null) {
            logger.warn("runOnBackgroundThread - runnable is null; aborting and returning false", null);
            didLaunch = false;
        } else if (DeviceHelper.isMainThread()) {
            new Thread(runnable).start();
            didLaunch = true;
        } else {
            runnable.run();
            didLaunch = false;
        }
        return didLaunch;
    }


    /**
     * On the main thread the runnable runs at once and false is returned. Elsewhere it is posted
     * to run later, and the caller does not wait for it.
     */
    public static boolean runOnMainThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            logger.warn("runOnMainThread - runnable is null; aborting and returning false", null);
            return false;
        } else if (DeviceHelper.isMainThread()) {
            runnable.run();
            return false;
        } else {
            mainHandler.post(runnable);
            return true;
        }
    }
}
