/*
 * Compares the version code stored for a process with the current one. The constructor reads the
 * per-process long key, falling back to the old int key and then to version_code in the package's
 * default preferences. It caps the result at maxVersionCode, then writes the current code and name
 * back, so the stored values match the current constants from then on.
 */
package com.evernote.android.arch.appstart

import android.content.Context

class VersionCodeProvider(context: Context, process: AppProcess) {

    private val maxVersionCode = 1667L
    private val appVersionName =  "1.0.17"

    private val savedVersionName: String?
    val versionCode: Long

    val isVersionUpgraded: Boolean
        get() = versionCode > -1 && versionCode < maxVersionCode

    val isVersionUnknown: Boolean
        get() = versionCode == -1L

    init {

        val prefs = context.getSharedPreferences("app_version_code_" + process.id, Context.MODE_PRIVATE)

        savedVersionName = prefs.getString(PREF_VERSION_NAME, null)

        var savedVersionCode: Long = prefs.getLong(PREF_VERSION_CODE_LONG, -1)
        if (savedVersionCode == -1L) {
            savedVersionCode = prefs.getInt(PREF_VERSION_CODE, -1).toLong()
            if (savedVersionCode == -1L) {
                val resolvedPrefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                savedVersionCode = resolvedPrefs.getInt("version_code", -1).toLong()
            }
        }

        // Example: a stored 1500 gives 1500 and isVersionUpgraded; a stored 2000 is capped to
        // 1667, so neither flag holds; nothing stored gives -1 and isVersionUnknown.
        versionCode = Math.min(savedVersionCode, maxVersionCode)

        prefs.edit()
            .putLong(PREF_VERSION_CODE_LONG, maxVersionCode)
            .putString(PREF_VERSION_NAME, appVersionName)
            .apply()
    }

    companion object {
        private const val PREF_VERSION_CODE = "PREF_VERSION_CODE"
        private const val PREF_VERSION_CODE_LONG = "PREF_VERSION_CODE_LONG"
        private const val PREF_VERSION_NAME = "PREF_VERSION_NAME"
    }
}
