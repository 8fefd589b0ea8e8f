/*
 * Frees device storage by clearing cached note data in age steps of 60, 30 and then 15 days when
 * free space is low, with at most one clearing run per day. doCheckAndCleanupCache is the entry
 * point. It loads the last run time, last cutoff and last measured free space from app preferences
 * on first use, and works out how far back notes were already cleared. It then runs the clearing
 * steps and writes the state back with a synchronous commit. All reads and writes of the static
 * state hold LOCK, so concurrent callers clean up one at a time.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.provider.ProviderUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.SystemUtils;

@SuppressLint("CommitPrefEdits")
public class CacheCleanupManager {

    protected static final TaggedLogger LOG;

    /**
     * Cutoffs in days, tried in this order. A run clears the oldest notes first and only moves to
     * a shorter cutoff if free space is still at or below the threshold after the previous step.
     */
    private static final int[] DAY_OFFSETS = {60, 30, 15};

    protected static final Object LOCK = new Object();
    /**
     * 0 means the values have not been loaded yet. 1 is the value used when nothing is stored or
     * loading failed. saveCleanupPersistences skips both.
     */
    private static long lastCleanupTime = 0;
    private static long lastStorageOccupied = 0;
    /**
     * Cutoff used by the latest clearing pass. It is added to the days since that pass to get
     * daysToAlreadyCleanedNotes.
     */
    private static int lastDayOffset = 0;

    static {
        String simpleName = CacheCleanupManager.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
    }

    private static void loadCleanupPersistencesIfNeeded(boolean force) {
        synchronized (LOCK) {
            // Loads only once unless forced. The stored default of 1 keeps lastCleanupTime
            // non-zero after a load with no saved value, so later calls don't read the preferences
            // again.
            if (force || lastCleanupTime == 0) {
                try {
                    SharedPreferences preferences = Prefs.getAppPrefs(Evernote.getAppContext());
                    lastCleanupTime = preferences.getLong("CLEANUP_LAST_TIME_PREFKEY", 1);
                    lastStorageOccupied = preferences.getLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", 0);
                    lastDayOffset = preferences.getInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", 0);
                } catch (Throwable e) {
                    LOG.error("loadCleanupPersistencesIfNeeded(): error: ", e);
                    // Marks the state as loaded so a failing store is not read again on every
                    // call.
                    lastCleanupTime = 1;
                }
            }
        }
    }

    public static void doCheckAndCleanupCache(AbstractAccount account) {
        synchronized (LOCK) {
            // Java monitors are reentrant, so the nested synchronized blocks on LOCK in the load
            // and save helpers do not deadlock while this block holds it.
            loadCleanupPersistencesIfNeeded(false);
            try {
                long availableMem = SystemUtils.getAvailableSpace(false);
                // enough free space, nothing to clean up
                if (availableMem > 512000000L) {
                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): available>COMFORT_FREE_STORAGE   available="
                            + availableMem, null);
                    return;
                }
                // Whole days since the last pass, truncated by integer division. With the default
                // time of 1 this is the number of days since the epoch, so the first run passes
                // every cutoff.
                long daysToLastCleanup = (System.currentTimeMillis() - lastCleanupTime) / 86400000L;

                long availableMemInternal = SystemUtils.getAvailableSpace(true);
                LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=" + daysToLastCleanup
                        + " availableMem=" + availableMemInternal, null);
                // Less than one full day since the last pass, so nothing is cleared this time.
                if (daysToLastCleanup < 1) {
                    return;
                }

                long daysToAlreadyCleanedNotes;
                long maxTotalStorage = SystemUtils.getTotalStorage();
                // On small storage the age is set to 15 + 1 = 16, which passes only the 15-day
                // cutoff.
                if (maxTotalStorage > 0 && maxTotalStorage + availableMem < 204800000L) {
                    daysToAlreadyCleanedNotes = DAY_OFFSETS[DAY_OFFSETS.length - 1] + 1;
                } else {
                    // Example: last cutoff 15 and 20 days since that pass gives 35. The 60 step is
                    // skipped and the 30 and 15 steps run.
                    daysToAlreadyCleanedNotes = lastDayOffset + daysToLastCleanup;
                }

                LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes="
                        + daysToAlreadyCleanedNotes, null);
                boolean anyPassedCleanupAttempt = false;
                for (int lastClearDayOffset : DAY_OFFSETS) {
                    if (daysToAlreadyCleanedNotes <= lastClearDayOffset) {
                        continue;
                    }
                    anyPassedCleanupAttempt = true;
                    long beforeOlderNotesCleanupTime = System.currentTimeMillis();
                    long beforeOlderNotesCleanup = SystemUtils.getAvailableSpace(true);
                    ProviderUtils.clearCacheOlderThanDays(lastClearDayOffset, account);
                    long afterOlderNotesCleanup = SystemUtils.getAvailableSpace(false);

                    // State is updated after each pass so that an early return saves the latest
                    // cutoff.
                    lastCleanupTime = System.currentTimeMillis();
                    lastStorageOccupied = afterOlderNotesCleanup;
                    lastDayOffset = lastClearDayOffset;

                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): sLastCleanupDayOffsetUsed="
                            + lastDayOffset
                            + " cleared=" + (SystemUtils.getAvailableSpace(true) - beforeOlderNotesCleanup)
                            + " for: " + (lastCleanupTime - beforeOlderNotesCleanupTime) + "ms", null);

                    // Enough space after this pass: persist and stop before trying a shorter
                    // cutoff.
                    if (afterOlderNotesCleanup > 204800000L) {
                        saveCleanupPersistences();
                        return;
                    }
                }

                // Saves only if some pass ran. When nothing was cleared, lastCleanupTime keeps its
                // old value and the next call evaluates again.
                if (anyPassedCleanupAttempt) {
                    saveCleanupPersistences();
                }
            } catch (Exception e) {
                LOG.error("doCheckAndCleanupCacheForOlderNotes(): error", e);
            }
        }
    }

    public static void reloadCleanupPersistences() {
        loadCleanupPersistencesIfNeeded(true);
    }

    private static void saveCleanupPersistences() {
        synchronized (LOCK) {
            // Skips the unloaded (0) and default (1) markers so a placeholder time is never
            // written.
            if (lastCleanupTime != 0 && lastCleanupTime != 1) {

                try {
                    //create/commit synchronously
                    SharedPreferences preferences = Prefs.getAppPrefs(Evernote.getAppContext());
                    preferences.edit()
                            .putLong("CLEANUP_LAST_TIME_PREFKEY", lastCleanupTime)
                            .putLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", lastStorageOccupied)
                            .putInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", lastDayOffset)
                            .commit();

                } catch (Throwable e) {
                    LOG.error("saveCleanupPersistences(): error: ", e);
                }
            }
        }
    }

}
