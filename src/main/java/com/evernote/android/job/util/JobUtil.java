/*
 * Formats durations for log text.
 */
package com.evernote.android.job.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class JobUtil {

    private JobUtil() {
    }

    /** A duration as hh:mm:ss, with days in front when it is that long. */
    public static String timeToString(long timeMs) {
        long days = TimeUnit.MILLISECONDS.toDays(timeMs);
        // Each modulo keeps a part within its unit, so 90061000 ms gives 1 day, 1 hour, 1 minute
        // and 1 second, which prints as "1 days 01:01:01".
        long hours = TimeUnit.MILLISECONDS.toHours(timeMs) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMs) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMs) % 60;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return days > 0 ? String.format(Locale.US, "%d days %s", days, time) : time;
    }
}
