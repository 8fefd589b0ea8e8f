package com.evernote;

/**
 * A value that is computed again at most once per interval; the result is kept in a preference.
 */
public abstract class PeriodicTask<T> {

    private final AppPrefs.Pref<T> pref;
    private final TimestampPref lastRun;
    private final long interval;

    public PeriodicTask(AppPrefs.Pref<T> pref, long interval) {
        this.pref = pref;
        this.interval = interval;
        this.lastRun = new TimestampPref(pref.key + "_LAST_COMPUTED", 0L) {
            @Override
            protected android.content.SharedPreferences prefs() {
                return PeriodicTask.this.pref.prefs();
            }
        };
    }

    public abstract T compute() throws Exception;

    /** The stored value, computed first when the interval has passed; a failed compute keeps the old value. */
    public T getValue() {
        if (lastRun.hasElapsed(interval)) {
            try {
                pref.set(compute());
                lastRun.setToNow();
            } catch (Exception e) {
                AppPrefs.LOGGER.error("PeriodicTask " + pref.key + " failed", e);
            }
        }
        return pref.getValue();
    }

    public void clear() {
        lastRun.clear();
        pref.clear();
    }
}
