/*
 * On an OutOfMemoryError, deletes every preference XML file in the app's shared_prefs folder
 * except the global preferences file and the files of accounts the account manager currently
 * lists. Any other throwable is ignored.
 */
package com.evernote.settings

import android.content.Context
import com.evernote.Prefs
import com.evernote.android.account.AccountManager
import com.evernote.client.AppAccountInfo
import java.io.File

/**
 * Deletes unused preferences.
 */
class PrefsCleaner(
    private val context: Context,
    private val accountManager: AccountManager,
) {

    /**
     * Attempts to delete stale preferences when running out of memory.
     */
    fun deleteStalePrefs(throwable: Throwable) {
        if (throwable !is OutOfMemoryError) return

        // shared_prefs sits beside files/ under the app's data directory, hence the parent of
        // filesDir.
        val sharedPrefsDir = File(context.filesDir.parentFile, "shared_prefs")
        if (!sharedPrefsDir.exists()) return

        val globalPrefsFileName = Prefs.getPrefsName(context) + ".xml"
        val activeAccountPrefsFileNames = accountManager.accounts
            .map { AppAccountInfo.prefFileName(it.getId()) + ".xml" }

        sharedPrefsDir.listFiles()
            .asSequence()
            .filter { it.name.endsWith(".xml") }
            .filterNot { it.name == globalPrefsFileName || it.name in activeAccountPrefsFileNames }
            .forEach { file -> file.delete() }
    }
}
