package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

/**
 * Measures durations with System.nanoTime and keeps total, last and count; every method
 * synchronizes on this.
 */
public class TimeTracker implements Parcelable {

    /** Use this key if no starting point is specified. */
    private static final int MARKER = Integer.MIN_VALUE;

    /** Only used internally to generate unique keys. */
    private static final Random RANDOM = new Random();

    public static final Creator<TimeTracker> CREATOR = new Creator<TimeTracker>() {
        @Override
        public TimeTracker createFromParcel(Parcel in) {
            return new TimeTracker(in);
        }

        @Override
        public TimeTracker[] newArray(int size) {
            return new TimeTracker[size];
        }
    };

    /** The times in nanoseconds. */
    private final SparseLongArraySupport mTimes;

    /** When using {@link #pause(int)}. */
    private int mPauseDepth = 0;

    /** Total duration in nanoseconds. */
    private long mTotalNanos;

    /** Last duration in nanoseconds. */
    private long mLastNanos;

    /** Total count. */
    private int mCount;

    public TimeTracker() {
        mTimes = new SparseLongArraySupport();
    }

    private synchronized long getStartTime(int id) {
        // -1 means "no start recorded"; nanoTime values are taken as never negative here.
        return mTimes.get(id, -1L);
    }

    /**
     * Deletes the start time added with {@link #MARKER}.
     */
    public void discardMarker() {
        synchronized (this) {
            mTimes.delete(MARKER);
        }
    }

    /**
     * @return The average time in milliseconds for {@link #getCount()} events
     */
    public synchronized long getAverageTime() {
        if (mCount == 0) {
            return 0L;
        }
        // Total is converted to milliseconds before dividing: 3 events of 1.5 ms each give 4 ms /
        // 3 = 1.
        return (mTotalNanos / 1000000L) / mCount;
    }

    /**
     * @return How often this tracker recorded an event
     */
    public synchronized int getCount() {
        return mCount;
    }

    /**
     * @return The time in milliseconds of the last recorded event, or 0 if not called or {@link #reset()} was called before
     */
    public synchronized long getLastTime() {
        return mLastNanos / 1000000L;
    }

    /**
     * Resets the tracker.
     */
    public synchronized void reset() {
        mPauseDepth = 0;
        mTimes.clear();
        mTotalNanos = 0L;
        mCount = 0;
        mLastNanos = 0;
    }

    /**
     * Pause the tracker to ignore the calls to {@link #start()} and
     * {@link #stop()} for a specified nesting depth.
     *
     * @param depth A positive integer to set the depth, or 0 to reset it.
     */
    public synchronized void pause(int depth) {
        // Pausing while an unpaused default event runs records that event first.
        if (mPauseDepth <= 0 && getStartTime(MARKER) >= 0) {
            stop();
        }
        // Each later stop call while paused takes one off the depth instead of recording.
        mPauseDepth = depth;
    }

    /**
     * Starts a time tracking event.
     */
    public synchronized void start() {
        startWithKey(MARKER);
    }

    /**
     * Starts a time tracking event.
     *
     * @param id A unique ID to distinguish the current event from others
     */
    public synchronized void startWithKey(int id) {
        if (mPauseDepth <= 0) {
            // Starting again with a key already running overwrites its start time.
            mTimes.put(id, System.nanoTime());
        }
    }

    /**
     * Starts a time tracking event.
     *
     * @return A random integer which was used to distinguish the current event
     * from others
     */
    public synchronized int startWithRandomKey() {
        int key = RANDOM.nextInt();
        startWithKey(key);
        return key;
    }

    /**
     * Stops the time tracking and records the event.
     */
    public synchronized void stop() {
        stopWithKey(MARKER);
    }

    /**
     * Stops the time tracking for a given ID and records the event.
     *
     * @param id A unique ID to distinguish the current event from others
     */
    public synchronized void stopWithKey(int id) {
        if (mPauseDepth > 0) {
            mPauseDepth--;
        } else {
            if (getStartTime(id) >= 0) {
                // A stop without a matching start records nothing.
                mLastNanos = System.nanoTime() - getStartTime(id);
                mTotalNanos += mLastNanos;
                mCount++;
                mTimes.delete(id);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPauseDepth);
        dest.writeParcelable(mTimes, flags);
        dest.writeLong(mTotalNanos);
        dest.writeLong(mLastNanos);
        dest.writeInt(mCount);
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected TimeTracker(Parcel in) {
        mPauseDepth = in.readInt();
        mTimes = in.readParcelable(SparseLongArraySupport.class.getClassLoader());
        mTotalNanos = in.readLong();
        mLastNanos = in.readLong();
        mCount = in.readInt();
    }
}
