package com.evernote.eninkcontrol.util;

import java.util.Date;

/** Property-list dates: seconds since 2001-01-01 00:00:00 UTC, as a double. */
public final class PlistDateUtils {
    /** Milliseconds from 1970-01-01 to 2001-01-01, UTC. */
    private static final long REFERENCE_MILLIS = 978307200000L;

    private PlistDateUtils() {
    }

    public static Date dateFromDouble(double seconds) {
        return new Date(REFERENCE_MILLIS + Math.round(seconds * 1000.0));
    }

    public static double dateToDouble(Date date) {
        return (date.getTime() - REFERENCE_MILLIS) / 1000.0;
    }
}
