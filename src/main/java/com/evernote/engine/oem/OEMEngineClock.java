/*
 * Enforces and persists the minimum wait between OEM refreshes. lastRefresh and refreshRate are
 * read from the OEMEngineClock pref file when the single instance is created and written back on
 * every change, and each method is synchronized on that instance. A lastRefresh of -1 means no
 * refresh has been recorded, so a refresh is always allowed.
 */
package com.evernote.engine.oem;

import com.evernote.AppPrefs;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.TimeUtils;

public class OEMEngineClock {

    private static final TaggedLogger logger = TaggedLogger.forClass(OEMEngineClock.class);
    private static OEMEngineClock instance = null;
    /**
     * Wall-clock milliseconds of the last refresh attempt, or -1 when none is recorded.
     */
    private long lastRefresh;
    // Refresh rate in minutes
    private int refreshRate;

    private OEMEngineClock() {
        // The default of 1440 minutes is 24 * 60, one day.
        this.refreshRate = Prefs.getIntFromFile("OEMEngineClock", "RefreshRate", 1440);
        this.lastRefresh = Prefs.getLongFromFile("OEMEngineClock", "LastRefresh", -1);
    }

    public static synchronized OEMEngineClock getInstance() {
        OEMEngineClock oEMEngineClock;
        synchronized (OEMEngineClock.class) {
            if (instance == null) {
                instance = new OEMEngineClock();
            }
            oEMEngineClock = instance;
        }
        return oEMEngineClock;
    }

    public synchronized boolean allowedToRefresh() {
        if (this.lastRefresh == -1) {
            return true;
        }
        if (AppPrefs.TestPrefs.ignoreOemEngineClock.isEnabled()) {
            logger.debug("allowedToRefresh - IGNORE_OEM_ENGINE_CLOCK is true; returning true", null);
            return true;
        }
        logger.debug("allowedToRefresh - minutes elapsed since last refresh = " + TimeUtils.minutesSince(this.lastRefresh), null);
        // Minutes are converted to milliseconds, for example 1440 * 60 * 1000 = 86,400,000, and a
        // refresh is allowed once lastRefresh is older than that.
        return TimeUtils.isOlderThan(this.lastRefresh, (long) ((60 * this.refreshRate) * 1000));
    }

    public synchronized int getRefreshRate() {
        return this.refreshRate;
    }

    /**
     * Called from the finally block of each refresh request, whatever its result.
     */
    public synchronized void updateLastRefreshed() {
        this.lastRefresh = System.currentTimeMillis();
        Prefs.writeLongToFile("OEMEngineClock", "LastRefresh", this.lastRefresh);
    }

    /**
     * Writing -1 makes the next allowedToRefresh return true without any time check.
     */
    public synchronized void resetTimeLastRefreshed(String sender) {
        logger.debug("resetTimeLastRefreshed - called from " + sender + "; resetting time last refreshed", null);
        this.lastRefresh = -1;
        Prefs.writeLongToFile("OEMEngineClock", "LastRefresh", this.lastRefresh);
    }

    /**
     * Rates below 1 and unchanged rates are ignored, so only a changed positive rate reaches the
     * file.
     */
    public synchronized void setNewRefreshRate(int newRefreshRate) {
        if (newRefreshRate < 1) {
            logger.warn("setNewRefreshRate - requesting a set below 1 minute; aborting", null);
        } else if (newRefreshRate == this.refreshRate) {
            logger.debug("setNewRefreshRate - refresh rate has not changed; aborting", null);
        } else {
            this.refreshRate = newRefreshRate;
            Prefs.writeIntToFile("OEMEngineClock", "RefreshRate", this.refreshRate);
        }
    }
}
