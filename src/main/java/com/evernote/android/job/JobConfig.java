/*
 * Process-wide switches for the job library: which scheduling APIs are allowed, which loggers
 * receive its messages, and whether debug-level messages are sent at all.
 */
package com.evernote.android.job;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.util.JobLogger;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings of the job library shared by the whole process. */
public final class JobConfig {

    private static final Map<JobApi, Boolean> ENABLED_APIS = new EnumMap<>(JobApi.class);
    /**
     * Copy-on-write lets log iterate without a lock while loggers are being added.
     */
    private static final List<JobLogger> LOGGERS = new CopyOnWriteArrayList<>();
    private static volatile boolean verbose;

    private JobConfig() {
    }

    public static synchronized void setApiEnabled(@NonNull JobApi api, boolean enabled) {
        ENABLED_APIS.put(api, enabled);
    }

    public static synchronized boolean isApiEnabled(@NonNull JobApi api) {
        Boolean enabled = ENABLED_APIS.get(api);
        // An API that was never set counts as enabled; only an explicit false turns it off.
        return enabled == null || enabled;
    }

    public static boolean addLogger(@NonNull JobLogger logger) {
        if (LOGGERS.contains(logger)) {
            return false;
        }
        return LOGGERS.add(logger);
    }

    /** Verbose logging also reports each scheduled, started and finished job. */
    public static void setVerbose(boolean value) {
        verbose = value;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    static void log(int priority, @NonNull String message, @Nullable Throwable t) {
        // VERBOSE and DEBUG messages are dropped unless verbose is on; INFO, WARN and ERROR always
        // reach every logger.
        if (priority < Log.INFO && !verbose) {
            return;
        }
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, "JobManager", message, t);
        }
    }
}
