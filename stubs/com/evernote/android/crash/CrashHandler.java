// Stand-in for the native crash handler library (not served): without the native part no native
// crash is ever caught, so there is never a last exception to report.
package com.evernote.android.crash;

public final class CrashHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private boolean ignorePoorBacktraces;

    private CrashHandler() {
    }

    public static CrashHandler instance() {
        return INSTANCE;
    }

    public void ignorePoorBacktraces(boolean ignore) {
        ignorePoorBacktraces = ignore;
    }

    /** The stack trace of the native crash of the last run, or null when there was none. */
    public String getLastException() {
        return null;
    }
}
