package com.evernote.android.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A job that runs once a day between two times of day (milliseconds after midnight, local time).
 * After a run that returns {@link DailyJobResult#SUCCESS} it is scheduled for the next day.
 */
public abstract class DailyJob extends Job {

    public enum DailyJobResult {
        /** Run again tomorrow. */
        SUCCESS,
        /** Don't run again. */
        CANCEL
    }

    static final String EXTRA_START_MS = "EXTRA_DAILY_START_MS";
    static final String EXTRA_END_MS = "EXTRA_DAILY_END_MS";
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @NonNull
    protected abstract DailyJobResult onRunDailyJob(@NonNull Params params);

    /** Schedules the builder's job daily between startMs and endMs after midnight; returns its id. */
    public static int schedule(@NonNull JobRequest.Builder builder, long startMs, long endMs) {
        if (startMs < 0 || endMs < startMs || endMs >= DAY) {
            throw new IllegalArgumentException("bad daily window " + startMs + ".." + endMs);
        }
        return schedule(builder, startMs, endMs, System.currentTimeMillis(), false);
    }

    static int schedule(JobRequest.Builder builder, long startMs, long endMs, long now, boolean nextDay) {
        PersistableBundleCompat extras = new PersistableBundleCompat(builder.getExtras());
        extras.putLong(EXTRA_START_MS, startMs);
        extras.putLong(EXTRA_END_MS, endMs);
        long[] window = windowFrom(now, startMs, endMs, nextDay);
        return builder.setExtras(extras).setExecutionWindow(window[0], window[1]).build().schedule();
    }

    /** Delays from now to the next start and end of the daily window. */
    static long[] windowFrom(long now, long startMs, long endMs, boolean nextDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        long sinceMidnight = TimeUnit.HOURS.toMillis(calendar.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(calendar.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(calendar.get(Calendar.SECOND))
                + calendar.get(Calendar.MILLISECOND);
        long start = startMs - sinceMidnight;
        long end = endMs - sinceMidnight;
        if (nextDay || end < 0) {
            start += DAY;
            end += DAY;
        }
        return new long[]{Math.max(0, start), Math.max(1, end)};
    }

    @NonNull
    @Override
    protected final Result onRunJob(@NonNull Params params) {
        PersistableBundleCompat extras = params.getExtras();
        DailyJobResult result = onRunDailyJob(params);
        if (result == DailyJobResult.SUCCESS) {
            JobRequest.Builder next = new JobRequest.Builder(params.getTag())
                    .setExtras(extras)
                    .setRequiredNetworkType(params.getRequest().requiredNetworkType())
                    .setRequiresCharging(params.getRequest().requiresCharging())
                    .setRequiresDeviceIdle(params.getRequest().requiresDeviceIdle());
            schedule(next, extras.getLong(EXTRA_START_MS, 0), extras.getLong(EXTRA_END_MS, 0), System.currentTimeMillis(), true);
        }
        return Result.SUCCESS;
    }
}
