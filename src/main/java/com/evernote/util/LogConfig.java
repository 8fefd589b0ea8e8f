package com.evernote.util;

/**
 * Logging switches read by code that logs request details (EvernoteSession's purchase-code call).
 */
public final class LogConfig {
    /** Whether verbose request logging is on; set once from the build's features. */
    public static final boolean verbose = AppLocator.features().isVerboseLoggingEnabled();

    private LogConfig() {
    }
}
