/*
 * Keeps a process-wide set of pending sync tasks mirrored in SharedPreferences, so queued work
 * such as a failed promotions-shown mark survives restarts. loadTasks creates the set lazily and
 * rebuilds each task from its stored JSON by reflection. schedule adds and saves a task. runTasks
 * runs every pending task once: it drops the task on success or after too many tries, and saves it
 * again otherwise.
 */
package com.evernote.sync;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.SyncTaskPrefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;

import app.text.TextHelpers;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTaskManager {
    protected static final TaggedLogger log;
    /**
     * Null until the first loadTasks call. After that it is a concurrent set, so adding or
     * removing during a runTasks loop does not throw ConcurrentModificationException.
     */
    private static Set<SyncTask> pendingTasks = null;

    static {
        String simpleName = SyncTaskManager.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Set semantics apply, so a task equal to a pending one is not added twice. It is still saved
     * to preferences.
     */
    public static void schedule(SyncTask task) {
        loadTasks();
        pendingTasks.add(task);
        SyncTaskPrefs.saveSyncTask(Evernote.getAppContext(), task);
    }

    /**
     * synchronized, so concurrent first calls create and fill the set only once; later calls
     * return at once. Stored values that are not strings are skipped and stay in the preferences.
     */
    private static synchronized void loadTasks() {
        if (pendingTasks != null) {
            return;
        }
        pendingTasks = Collections.newSetFromMap(new ConcurrentHashMap<SyncTask, Boolean>());

        SharedPreferences sp = SyncTaskPrefs.getSyncTasksPrefs(Evernote.getAppContext());
        Map<String, ?> syncTasksSet = sp.getAll();
        Iterator<String> taskId = syncTasksSet.keySet().iterator();

        log.d("initSyncTasks(): Starting... ", null);
        while (taskId.hasNext()) {
            String id = taskId.next();
            Object jsonObj = syncTasksSet.get(id);

            if (jsonObj instanceof String) {
                String json = (String) jsonObj;
                String className;
                int index;

                // The key is the task's class name, optionally followed by '_' and a suffix
                if ((index = id.indexOf('_')) == -1) {
                    className = id;
                } else {
                    className = id.substring(0, index);
                }
                try {
                    Class<?> classObj = Class.forName(className);
                    // Every stored task class needs a public constructor taking a JSONObject and a
                    // String. The String receives the full preference key.
                    java.lang.reflect.Constructor<?> constructor = classObj.getConstructor(JSONObject.class, String.class);
                    JSONObject json2build = new JSONObject(json);

                    SyncTask syncTask = (SyncTask) constructor.newInstance(json2build, id);
                    pendingTasks.add(syncTask);
                    log.d("initSyncTasks(): Initialized SyncTask " + syncTask.getStringId(), null);
                } catch (ClassNotFoundException e) {
                    log.e("initSyncTasks(): Class likely removed - Failed to find class: " + className, e);
                    sp.edit().remove(id).apply();
                } catch (NoSuchMethodException e) {
                    log.e("initSyncTasks(): Failed to find the constructor for class: " + className, e);
                    sp.edit().remove(id).apply();
                } catch (JSONException e) {
                    log.e("initSyncTasks(): Failed to parse the JSON for class: " + className, e);
                    sp.edit().remove(id).apply();
                } catch (Exception e) {
                    log.e("initSyncTasks(): Other exception for class: " + className, e);
                    sp.edit().remove(id).apply();
                }
            }
        }
    }

    /**
     * Runs each task synchronously on the calling thread. A thrown exception counts as a failure
     * and does not stop the loop.
     */
    public static void runTasks() {
        loadTasks();

        for (final SyncTask syncTask : pendingTasks) {
            boolean success = false;
            try {
                success = syncTask.runTask();
            } catch (Throwable t) {
                log.e(TextHelpers.newBuilderWith("runSyncTaskInternal(): SyncTask has failed. ").append(syncTask.getStringId()).toString(), t);
            }
            if (success) {
                log.d(TextHelpers.newBuilderWith("runSyncTasks(): SyncTask ").append(syncTask.getStringId()).append(" has succeeded.").toString(), null);
                // The set already exists here, so loadTasks returns at once. The outcome is then
                // mirrored in both the set and the preferences.
                loadTasks();
                pendingTasks.remove(syncTask);
                SyncTaskPrefs.removeSyncTask(Evernote.getAppContext(), syncTask);
            } else if (syncTask.getTimesTried() < 24) {
                log.d(TextHelpers.newBuilderWith("runSyncTasks(): SyncTask ").append(syncTask.getStringId()).append(" has failed. Scheduling retry.").toString(), null);
                loadTasks();
                pendingTasks.add(syncTask);
                SyncTaskPrefs.saveSyncTask(Evernote.getAppContext(), syncTask);
            } else {
                String message = TextHelpers.newBuilderWith("runSyncTasks(): SyncTask ").append(syncTask.getStringId()).append(" has exceeded max tries. Destroying...").toString();
                log.d(message, null);
                ErrorReporter.reportException(new Exception(message));
                loadTasks();
                pendingTasks.remove(syncTask);
                SyncTaskPrefs.removeSyncTask(Evernote.getAppContext(), syncTask);
            }
        }
    }
}
