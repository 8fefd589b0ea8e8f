/*
 * Keeps sync task state in its own "PREF_SYNC_TASKS" preferences file, apart from the main app
 * preferences, which Prefs.clearPrefs wipes entirely. Each task class gets a run counter, and each
 * task's arguments are stored as JSON under its string id. Every write uses apply, so it is queued
 * in the background.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.SyncTask;

import org.json.JSONObject;

public class SyncTaskPrefs {

    protected static final TaggedLogger LOG = new TaggedLogger(SyncTaskPrefs.class.getSimpleName(), null);

    public static SharedPreferences getSyncTasksPrefs(Context context) {
        return Prefs.getPrefsFile(context, "PREF_SYNC_TASKS");
    }

    /**
     * Increments the stored run count of the given sync task's class.
     *
     * @param context  context used to open the sync task preferences
     * @param syncTask task whose class count is incremented
     * @return the count before incrementing
     */
    public static int incrementSyncCount(Context context, SyncTask syncTask) {
        SharedPreferences prefs = SyncTaskPrefs.getSyncTasksPrefs(context);
        // The key depends only on the class, so every instance of one SyncTask class shares one
        // counter.
        String cntKey = syncTask.getClass().getName() + "_count";
        int tries = prefs.getInt(cntKey, 0);
        prefs.edit().putInt(cntKey, tries + 1).apply();
        LOG.d("incrementAndGetCount(): Increment SyncTask " + syncTask.getClass().getName()
                + " count to " + (tries + 1), null);
        // This is the value read before the write: the first call returns 0 and stores 1.
        return tries;
    }

    public static void removeSyncTask(Context context, SyncTask syncTask) {
        LOG.d("removeSyncTask(): Removing " + syncTask.getStringId(), null);
        SyncTaskPrefs.getSyncTasksPrefs(context).edit().remove(syncTask.getStringId()).apply();
    }

    public static void saveSyncTask(Context context, SyncTask syncTask) {
        JSONObject value = syncTask.convertArgsToJSON();
        LOG.d("saveSyncTask(): Saving " + syncTask.getStringId() + " which we tried " + syncTask.getTimesTried(), null);
        // The key is the same string id that removeSyncTask deletes, so saving again with the same
        // id replaces the earlier JSON.
        SyncTaskPrefs.getSyncTasksPrefs(context).edit().putString(syncTask.getStringId(), value.toString()).apply();
    }
}
