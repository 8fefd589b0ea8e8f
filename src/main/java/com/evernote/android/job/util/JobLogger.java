package com.evernote.android.job.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the job library's log lines; the priority is android.util.Log's. */
public interface JobLogger {
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t);
}
