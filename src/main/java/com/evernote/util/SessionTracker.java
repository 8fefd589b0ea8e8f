package com.evernote.util;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.concurrent.TimeUnit;

/**
 * Keeps track of the quarter hours in which the user had a session over the last 30 days.
 * Each day is stored as 3 ints of 32 bits, one bit per quarter hour (24 * 4 = 96 bits per day).
 */
public class SessionTracker {
    protected static final TaggedLogger LOG = TaggedLogger.from(SessionTracker.class);

    public interface SessionStore {
    }

    public class SystemTimeSource implements TimeSource {
    }

    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);

    // How many days of bitmaps to store
    private static final int NUM_BITMAPS = 30;
    // The total number of stored bitmap ints, 3 per day
    private static final int NUM_SESSIONS = NUM_BITMAPS * 3; // This works because there are 96 (24*4) sessions per day
    private int currentIndex = 0; // The current session window for this day.
    private long lastWrittenSession = -1; // The last session we wrote. Each incremenent of 15 mins
    private long dateOfCurrentIndex = -1; // What day the current index is for

    private SessionStore store = null;
    private TimeSource timeSource = null;
    private long globalNumSessions = 0;

    /**
     * The source of time to use throughout this component.
     */
    public interface TimeSource {
    }

    /**
     * Add a new date to the datastore
     * @param forward - Are we moving forward in time, or backwards
     */
    private void rollIndex(boolean forward) {
        SessionPrefs ss = (SessionPrefs) store;
        int i;

        if (!forward) {
            // Move backwards in time. Wipe the current 3 bitmaps
            for (i = 0; i < 3; i++) {
                String key = "index_" + (currentIndex + i);
                ss.remove(key);
            }
        }

        // Replace the old date
        currentIndex += (forward ? 3 : -3);
        currentIndex = (currentIndex + NUM_SESSIONS) % NUM_SESSIONS;

        ss.putInt("current_index", currentIndex);
        // Rolling forwards. Wipe the next 3 bitmaps.
        if (forward) {
            for (i = 0; i < 3; i++) {
                ss.remove("index_" + (currentIndex + i));
            }
        }

        // Move the date along and reset the last written session
        final SessionPrefs editor = ss;
        dateOfCurrentIndex += (forward? ONE_DAY_MILLIS : -ONE_DAY_MILLIS);
        editor.putLong("date_of_current_index", dateOfCurrentIndex);
        lastWrittenSession = -1;
        editor.putInt("last_written_session", -1);
        editor.commit();
    }

    /**
     * Roll forward to now, clearing out what's needed
     */
    private long advanceToNow() {
        long now;
        int rolls = 0;

        now = TimeUtils.getStartOfToday();

        // At most 30 rolls in total
        // Roll forward days
        while (now > dateOfCurrentIndex) {
            if (rolls++ >= NUM_BITMAPS) {
                // Every stored day has been wiped, so jump straight to today
                dateOfCurrentIndex = now;
                ((SessionPrefs) store).putLong("date_of_current_index", dateOfCurrentIndex);
                ((SessionPrefs) store).commit();
                break;
            }
            rollIndex(true);
        }

        // Roll backwards days
        while (now < dateOfCurrentIndex) {
            if (rolls++ >= NUM_BITMAPS) {
                break;
            }
            rollIndex(false);
        }

        return rolls;
    }

    /**
     * Loads saved state from the session prefs
     */
    private void loadState() {
        SessionPrefs ss = (SessionPrefs) store;
        currentIndex = ss.getInt("current_index", 0);
        lastWrittenSession = ss.getInt("last_written_session", -1);
        dateOfCurrentIndex = ss.getLong("date_of_current_index", TimeUtils.getStartOfToday());
        ss.getLong("last_backgrounded_time", TimeUtils.getStartOfToday());
        this.globalNumSessions = ss.getLong("global_num_sessions", 0);

        LOG.debug("refreshFields(): mNumGlobalSessions:" + globalNumSessions, null);
    }

    public SessionTracker(SessionStore ss) {
        this.store = ss;

        this.timeSource = new SystemTimeSource();

        loadState();
    }

    @Deprecated
    public SessionTracker() {
        this(new SessionPrefs());
    }

    public void flush() {
        if (this.store instanceof SessionPrefs) {
            ((SessionPrefs) store).commit();
        }
    }

    public void clearIndex(String id) {
        SessionPrefs ss = (SessionPrefs) store;

        ss.remove(id);
        ss.commit();

        loadState();
    }

    /**
     * Wipes all gathered data. You probably only want this in debug mode.
     */
    public void clearAll() {
        SessionPrefs ss = (SessionPrefs) store;
        ss.clear();

        ss.commit();

        loadState();
    }

    /**
     * The bits for a single day.
     */
    private class MonthBitmap {
        MonthBitmap(SessionStore ss, int index) {
            int i;
            int baseIndex = index*3;

            for (i = 0; i < 3; ++i) {
                String key = "index_" + (baseIndex + i);
                bitmaps[i] = ((SessionPrefs)ss).getInt(key, 0);
            }
        }

        public int countSetBits() {
            int total = 0;
            for (int i = 0; i < bitmaps.length; ++i) {
                int sum = 0;
                if (bitmaps[i] != 0) {
                    for (int y = 0; y < 32; ++y) {
                        if (((bitmaps[i] >> y) & 1) > 0) {
                            sum += 1;
                        }
                    }
                }
                total += sum;
            }
            return total;
        }

        int bitmaps[] = new int[3]; // 3 integers per bitmap. 32*3 possible session negotiation points
    }

    /*
     * Other names that callers use: a new session block (refresh records it), the session counts,
     * the active days, the busiest third of the day (getBestWeekday's answer) and the busiest day
     * of the week (getCurrentStreak's answer: 1 for Sunday to 7, 0 without sessions).
     */
    public void refresh() {
        recordSession();
    }

    public long getSessionCount() {
        return getGlobalSessionCount();
    }

    public int getNumberOfSessions(int days) {
        return countSessionsInDays(days);
    }

    public int numSessions(int days) {
        return countSessionsInDays(days);
    }

    public int numDaysActive(int days) {
        return countActiveDays(days);
    }

    public int activeTimeOfDay() {
        return getBestWeekday();
    }

    public int mostActiveDayOfWeek() {
        return getCurrentStreak();
    }

    public int getCurrentStreak() {
        advanceToNow();
        int day = currentIndex / 3;

        final SessionStore ss = store;
        SessionTracker.MonthBitmap month;
        int maxDayIndex = -1;
        int maxDayCount = -1;
        int sum;

        for (int x = 0; x < 7; ++x) {
            // Start i at day - x, and go back week by week to see which weekday is used most
            int i = day - x;
            if (i < 0) {
                i += NUM_BITMAPS;
            }

            // The two most recent weekdays are checked over 5 weeks, the others over 4
            int maxProcessed = (x < 2) ? 5 : 4;
            sum = 0;

            for (int w = 0; w < maxProcessed; ++w) {
                month = new SessionTracker.MonthBitmap(ss, i);
                sum += month.countSetBits();

                i -= 7; // We subtract a week so we process the next one, like a reverse for loop
                if (i < 0) {
                    i += NUM_BITMAPS;
                }
            }

            if (sum > maxDayCount) {
                maxDayIndex = x;
                maxDayCount = sum;
            }
        }

        // If the user has no sessions, we don't want to start a streak
        if (maxDayCount == 0) {
            return 0;
        }

        int streakDay = TimeUtils.getDayOfWeek() - 1;

        int streakLength = streakDay - maxDayIndex;
        streakLength = streakLength < 0 ? streakLength + 7 : streakLength;
        return streakLength + 1;
    }

    /**
     * Returns the third of the day with the most recorded sessions.
     * @return int - {0 = first, 1 = second, 2 = third}, or -1 if there are no sessions
     */

    public int getBestWeekday() {
        advanceToNow();
        int x = 0;

        int weekDayCounts[] = new int[3];
        for (x = 0; x < weekDayCounts.length; ++x) {
            weekDayCounts[x] = 0;
        }

        final SessionStore ss = store;

        for (int i = 0; i < NUM_BITMAPS; ++i) {
            SessionTracker.MonthBitmap month = new SessionTracker.MonthBitmap(ss, i);

            int dayIndex;
            // 96 quarter-hour sessions per day, 32 is how many bits in a bitmask int
            for (dayIndex = x = 0; x < (24 * 4 / 32); ++x, ++dayIndex) {
                // Walk the 32 bits in the bitmask.
                for (int y = 0; y < 32; ++y) {
                    int fi = x * 32 + y; // fi - quarter-hour index
                    int isEnabled;

                    if (fi >= 0 && fi < (24*4)) {
                        int selectedBitmap, bitIndex;
                        selectedBitmap = ((fi / 32));
                        bitIndex = fi % 32;
                        isEnabled = ((month.bitmaps[selectedBitmap] >> bitIndex) & 1) > 0 ? 1 : 0;
                    } else {
                        isEnabled = 0;
                    }

                    if (isEnabled > 0) {
                        weekDayCounts[dayIndex]++;
                    }
                }
            }
        }

        // Now that we have the distributions, find the largest contender
        int largestIndex = -1;
        int largestValue = 0;
        for (x = 0; x < weekDayCounts.length; ++x) {
            if (weekDayCounts[x] > largestValue) {
                largestValue = weekDayCounts[x];
                largestIndex = x;
            }
        }

        return largestIndex;
    }

    public int countActiveDays(int days) {
        advanceToNow();
        // Walk backwards day by day using our bitmaps
        int d = currentIndex / 3;

        int activeDays = 0;
        SessionStore ss = store;
        for (int day = 0; day < days; ++day) {
            MonthBitmap m = new MonthBitmap(ss, d);
            boolean active = false;

            for (int bm : m.bitmaps) {
                if (bm != 0) {
                    active = true;
                    break;
                }
            }

            if (active) {
                ++activeDays;
            }

            if (--d < 0) {
                d += NUM_BITMAPS;
            }
        }

        return activeDays;
    }

    /**
     * How many total sessions do we have
     * @return long - The count of the sessions this user has had
     */
    public long getGlobalSessionCount() {
        return this.globalNumSessions;
    }

    /**
     * @return int - The number of sessions recorded in the last {@code days} days.
     */
    public int countSessionsInDays(int days) {
        advanceToNow();
        // Walk backwards day by day using our bitmaps
        int i, d = currentIndex / 3;
        int sessionCount = 0;
        SessionStore ss = store;

        for (i = 0; i < days; ++i) {
            MonthBitmap m = new MonthBitmap(ss, d);
            sessionCount += m.countSetBits();

            if (--d < 0) {
                d += NUM_BITMAPS;
            }
        }

        return sessionCount;
    }

    /**
     * This method logs that a session was in the app
     */
    public boolean recordSession() {
        boolean ret = false;

        long startOfToday = TimeUtils.getStartOfToday();

        // Move the stored days to today before writing
        advanceToNow();
        long now = System.currentTimeMillis();

        // How many quarter hours in has it been?
        long elapsed = now - startOfToday;
        long session_quarter = elapsed / (15L*60L*1000L);
        // What slice to write to, relative to our day
        if (session_quarter != lastWrittenSession) {
            long slice = session_quarter / 32L; // Which of the day's 3 bitmap ints to write to
            String key = "index_" + (currentIndex + slice);
            SessionPrefs edit = (SessionPrefs) store;
            final int before = edit.getInt(key, 0);
            int flag = before;
            flag |= (1 << (session_quarter % 32));
            ++this.globalNumSessions;

            LOG.debug("Recorded session for " + session_quarter + " for " + key + ". Global sessions(Int):" + this.globalNumSessions +
                    " Before(Binary):" + Integer.toBinaryString(before) + " After(Binary):" + Integer.toBinaryString(flag), null);

            lastWrittenSession = session_quarter;
            edit.putInt(key, flag);
            edit.putInt("last_written_session", (int)lastWrittenSession);
            // Log TOTAL sessions for the user over time
            edit.putLong("global_num_sessions", this.globalNumSessions);
            edit.commit();
            ret = true;
        }

        return ret;
    }
}
