package com.evernote.audio;

import java.util.Locale;

/**
 * Formats a number of seconds as m:ss, or h:mm:ss for a format made for an hour or more. A negative
 * value (time left) gets a leading minus.
 */
public enum DurationFormat {
    WITHOUT_HOURS, WITH_HOURS;

    /** The format that fits a track of that many seconds. */
    public static DurationFormat of(long durationSeconds) {
        return durationSeconds >= 3600 ? WITH_HOURS : WITHOUT_HOURS;
    }

    public String getTimeString(long seconds) {
        String sign = seconds < 0 ? "-" : "";
        long s = Math.abs(seconds);
        if (this == WITH_HOURS) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, s / 60, s % 60);
    }
}
