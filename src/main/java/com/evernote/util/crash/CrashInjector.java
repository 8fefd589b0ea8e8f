package com.evernote.util.crash;

import com.evernote.android.log.LogFlusher;

import com.evernote.settings.PrefsCleaner;

import inject.FieldInjector;

/**
 * Sets the dependencies of FatalExceptionHandler directly on its fields.
 */
public final class CrashInjector implements FieldInjector<FatalExceptionHandler> {
    public static void setLogger(FatalExceptionHandler target, LogFlusher logFlusher) {
        target.logFlusher = logFlusher;
    }

    public static void setReportConfig(FatalExceptionHandler target, PrefsCleaner prefsCleaner) {
        target.cleaner = prefsCleaner;
    }
}
