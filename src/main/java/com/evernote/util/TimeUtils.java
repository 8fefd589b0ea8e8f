package com.evernote.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.evernote.Evernote;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Conversions between time units, elapsed-time checks and date formatting.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Formats a time for a list of items. */
    public interface TimeFormatter {
        String format(Context context, long time);
    }

    /** Formats a time relative to now ("5 minutes ago", "yesterday"...). */
    public static class RelativeTimeFormatter implements TimeFormatter {
        @Override
        public String format(Context context, long time) {
            return formatRelativeTimestamp(context, time);
        }
    }

    public static int secondsToMillis(int seconds) {
        return (int) TimeUnit.SECONDS.toMillis(seconds);
    }

    public static int minutesToMillis(int minutes) {
        return (int) TimeUnit.MINUTES.toMillis(minutes);
    }

    public static int hoursToMillis(int hours) {
        return (int) TimeUnit.HOURS.toMillis(hours);
    }

    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long millisToDays(long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static long minutesSince(long time) {
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - time);
    }

    public static long hoursSince(long time) {
        return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - time);
    }

    /**
     * Whole days from now to a later date: BillingHelper2 passes the renewal date first and now
     * second, and reads the days left (negative once the date has passed).
     */
    public static long daysBetween(long date, long now) {
        return TimeUnit.MILLISECONDS.toDays(date - now);
    }

    /** True when at least interval ms have passed since time. */
    public static boolean hasElapsed(long time, long interval) {
        return System.currentTimeMillis() - time >= interval;
    }

    /** True when more than interval ms have passed since time. */
    public static boolean isOlderThan(long time, long interval) {
        return System.currentTimeMillis() - time > interval;
    }

    /** True when less than interval ms have passed since time. */
    public static boolean isWithin(long time, long interval) {
        return !hasElapsed(time, interval);
    }

    /** Midnight at the start of today, local time. */
    public static long getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Calendar.DAY_OF_WEEK of today: 1 for Sunday to 7 for Saturday. */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getCalendarField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    /** True when time falls on today's date. */
    public static boolean isSameDay(long time) {
        return time >= getStartOfToday() && time < getStartOfToday() + TimeUnit.DAYS.toMillis(1);
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String formatRelativeTimestamp(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatTimeAgo(Context context, long time) {
        return formatRelativeTimestamp(context, time);
    }

    public static String formatDate(Context context, long time) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    /** Date and time in the device's format. */
    public static String formatDateTime(Date date) {
        Context context = Evernote.getAppContext();
        String pattern = is24HourFormat(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
