package com.evernote;

/** Types the whole app shares. */
public final class AppGlobals {

    private AppGlobals() {
    }

    /** Wraps a caught failure that is sent to the error reporter, keeping its message and cause. */
    public static class ReportedException extends RuntimeException {
        public ReportedException(Throwable cause) {
            super(cause);
        }
    }
}
