/*
 * Holds Collect's persistent state: a directory named collect_storage under the app's files dir,
 * plus counters, flags and a blocked timestamp in the private collect_prefs SharedPreferences
 * file. Each property reads its key on every access and falls back to a default, so nothing is
 * cached in the object. Each writer saves through apply(), which updates the in-memory preferences
 * at once and writes to disk in the background, so a read right after a write sees the new value.
 * clearStorage resets both the directory and every key.
 */
package com.evernote.android.collect

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import logging.core.Logger
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.logging.tagged.TaggedLogger
import java.io.File
import java.io.IOException

class CollectStorage internal constructor(context: Context) {
    /**
     * Building the File touches no disk; the directory only comes into being through
     * ensureStorageDir or clearStorage.
     */
    private val storageDir: File = File(context.filesDir, "collect_storage")
    private val prefs: SharedPreferences = context.getSharedPreferences("collect_prefs", Context.MODE_PRIVATE)

    val jobRunCount: Int
        get() = prefs.getInt(PREF_COLLECT_JOB_RUN_COUNT, 0)

    val newImagesToReviewCount: Int
        get() = prefs.getInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, 0)

    var notificationFleCount: Int
        get() = prefs.getInt(PREF_NOTIFICATION_FLE_COUNT, 0)
        set(count) {
            prefs.edit().putInt(PREF_NOTIFICATION_FLE_COUNT, count).apply()
        }

    /**
     * Kotlin runs initializers in textual order, so this block must stay below the prefs
     * declaration. A stored false for the show-notification-FLE flag becomes a count of 2 unless a
     * nonzero count is already stored; the flag defaults to true, so a missing key changes
     * nothing.
     */
    init {
        if (!prefs.getBoolean(PREF_SHOW_NOTIFICATION_FLE, true) && notificationFleCount == 0) {
            notificationFleCount = 2
        }
    }

    /**
     * Returns -1 until setLastAttemptedJobId has stored an id.
     */
    val lastAttemptedJobId: Int
        get() = prefs.getInt(PREF_LAST_ATTEMPTED_JOB_ID, -1)

    var isCollectScreenOpened: Boolean
        get() = prefs.getBoolean(PREF_COLLECT_SCREEN_OPENED, false)
        set(screenOpened) {
            prefs.edit().putBoolean(PREF_COLLECT_SCREEN_OPENED, screenOpened).apply()
        }

    internal var isRecentImagesScanRequired: Boolean
        get() = prefs.getBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, true)
        set(scanRequired) {
            prefs.edit().putBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, scanRequired).apply()
        }

    val blockedDate: Long
        get() = prefs.getLong(PREF_COLLECT_BLOCKED_DATE, -1)

    /**
     * The default -1, and also 0, both read as not blocked; only a positive timestamp from
     * setBlockedDate blocks.
     */
    val isCollectBlocked: Boolean
        get() = blockedDate > 0

    var isShowFle: Boolean
        get() = prefs.getBoolean(PREF_SHOW_FLE, true)
        set(show) {
            prefs.edit().putBoolean(PREF_SHOW_FLE, show).apply()
        }

    internal var isStoragePermissionTracked: Boolean
        get() = prefs.getBoolean(PREF_STORAGE_PERMISSION_TRACKED, false)
        set(storagePermissionTracked) {
            prefs.edit().putBoolean(PREF_STORAGE_PERMISSION_TRACKED, storagePermissionTracked).apply()
        }

    fun getStorageDir(): File = storageDir

    /**
     * Returns true if the directory already exists or mkdirs creates it, and false only when
     * creation fails.
     */
    fun ensureStorageDir(): Boolean {
        return storageDir.exists() || storageDir.mkdirs()
    }

    /**
     * If deletion throws IOException, the directory is not recreated, but the preferences are
     * still wiped below. Wiping them also resets the run count, the blocked date and every flag to
     * its default.
     */
    fun clearStorage() {
        try {
            FileUtils.delete(storageDir)
            if (!storageDir.mkdirs()) {
                TaggedLogger.error("Failed to create new empty storage directory: $storageDir")
            }
        } catch (ex: IOException) {
            Logger.log(Log.ERROR, null, ex, null)
        }
        prefs.edit().clear().apply()
    }

    fun incrementNewImagesToReview() {
        val count = newImagesToReviewCount
        prefs.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, count + 1).apply()
    }

    /**
     * Stops at zero; a decrement on 0 writes nothing.
     */
    fun decrementNewImagesToReview() {
        val count = newImagesToReviewCount
        if (count > 0) {
            prefs.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, count - 1).apply()
        }
    }

    fun setNewImagesToReviewCount(count: Int) {
        prefs.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, count).apply()
    }

    fun setLastAttemptedJobId(jobId: Int) {
        prefs.edit().putInt(PREF_LAST_ATTEMPTED_JOB_ID, jobId).apply()
    }

    fun incrementJobRunCount() {
        prefs.edit().putInt(PREF_COLLECT_JOB_RUN_COUNT, jobRunCount + 1).apply()
    }

    fun clearBlockedDate() {
        prefs.edit().remove(PREF_COLLECT_BLOCKED_DATE).apply()
    }

    fun setBlockedDate(date: Long) {
        prefs.edit().putLong(PREF_COLLECT_BLOCKED_DATE, date).apply()
    }

    companion object {
        private const val PREF_LAST_ATTEMPTED_JOB_ID = "PREF_LAST_ATTEMPTED_JOB_ID"
        private const val PREF_NEW_IMAGES_TO_REVIEW_COUNT = "PREF_NEW_IMAGES_TO_REVIEW_COUNT"

        private const val PREF_COLLECT_JOB_RUN_COUNT = "PREF_COLLECT_JOB_RUN_COUNT"
        private const val PREF_NOTIFICATION_FLE_COUNT = "PREF_NOTIFICATION_FLE_COUNT"
        private const val PREF_SHOW_NOTIFICATION_FLE = "PREF_SHOW_NOTIFICATION_FLE"

        private const val PREF_SHOW_FLE = "PREF_SHOW_FLE"
        private const val PREF_STORAGE_PERMISSION_TRACKED = "PREF_STORAGE_PERMISSION_TRACKED"

        private const val PREF_COLLECT_SCREEN_OPENED = "PREF_COLLECT_SCREEN_OPENED"
        private const val PREF_RECENT_IMAGES_SCAN_REQUIRED = "PREF_RECENT_IMAGES_SCAN_REQUIRED"
        private const val PREF_COLLECT_BLOCKED_DATE = "PREF_COLLECT_BLOCKED_DATE"
    }
}
