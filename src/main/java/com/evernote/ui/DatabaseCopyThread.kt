/*
 * Copies the account's SQLite database file into the app's external directory as
 * EvernoteDatabase_<current millis>.sqlite and logs where it went. Any exception is logged instead
 * of thrown.
 */
package com.evernote.ui

import com.evernote.provider.EvernoteDatabaseHelper
import com.evernote.util.FileUtils2
import com.evernote.util.media.ExternalStorageHelper

import java.io.File

class DatabaseCopyThread(private val listener: TestPreferenceClickListener)
    : Thread() {

    override fun run() {
        try {
            val dbPath = EvernoteDatabaseHelper
                    .getDbFilePath(listener.activity, listener.activity.account.info())

            val f = File(dbPath)
            // If the database file is missing, nothing is copied or logged.
            if (f.exists()) {
                val outputFile = File(ExternalStorageHelper.getInstance()!!.getAppExternalDir(listener.activity),
                        "EvernoteDatabase_"
                        + System.currentTimeMillis().toString()
                        + ".sqlite")
                FileUtils2.copyFile(f, outputFile)

                TestPreferenceActivity.logger.debug("db file copied to: $outputFile", null)
            }
        } catch (ex: Exception) {
            TestPreferenceActivity.logger.error("Couldn't move DB", ex)
        }
    }
}
