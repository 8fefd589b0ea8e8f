/*
 * Shows the account size in a toast, then queries the account's notes for guid, title, size, size
 * delta and dirty flag, and its notebooks for guid, name and size. Each cursor row is mapped into
 * a NoteRow or NotebookRow, so both queries finish before the rows are written to the debug log
 * between separator lines. Any failure shows an "error" toast and logs the exception.
 */
package com.evernote.ui

import com.evernote.Evernote
import com.evernote.provider.NoteQueries
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.util.ToastUtils

class DatabaseStatsThread(private val listener: TestPreferenceClickListener)
    : Thread() {

    override fun run() {
        try {
            ToastUtils.showToast("Account.Size is "
                    + listener.activity.account.info().getSize()
                    + ". Check logs for details.", 1)

            Evernote.getAppContext()

            val notes = NoteQueries.newUriQuery(NoteProviderUris.Notes.CONTENT_URI)
                    .setProjection("guid", "title", "size", "size_delta", "dirty")
                    .execute(listener.activity.account)
                    .toList { cursor ->
                            val row = NoteRow()
                            // Cursor indexes follow the setProjection order: 0 guid, 1 title, 2
                            // size, 3 size_delta, 4 dirty.
                            row.guid = cursor.getString(0)
                            row.title = cursor.getString(1)
                            row.size = cursor.getLong(2)
                            row.delta = cursor.getLong(3)
                            // Dirty is stored as an integer, and only 1 reads as true; 0 or any
                            // other value reads as false.
                            row.dirty = cursor.getInt(4) == 1
                            row
                    }

            val notebooks = NoteQueries.newUriQuery(NoteProviderUris.Notebooks.CONTENT_URI)
                    .setProjection("guid", "name", "size")
                    .execute(listener.activity.account)
                    .toList { cursor ->
                            val row = NotebookRow()
                            // Indexes follow the notebook projection: 0 guid, 1 name, 2 size.
                            row.guid = cursor.getString(0)
                            row.name = cursor.getString(1)
                            row.size = cursor.getLong(2)
                            row
                    }

            TestPreferenceActivity.logger.debug("---------------------------------------------------------", null)
            TestPreferenceActivity.logger.debug("Notes:", null)
            for (row in notes) {
                TestPreferenceActivity.logger.debug("\tguid = " + row.guid +
                        ", title = " + row.title +
                        ", size = " + row.size +
                        ", delta = " + row.delta +
                        ", dirty = " + row.dirty, null)
            }
            TestPreferenceActivity.logger.debug("\n", null)
            TestPreferenceActivity.logger.debug("Notebooks:", null)
            for (row in notebooks) {
                TestPreferenceActivity.logger.debug("\tguid = " + row.guid +
                        ", name = " + row.name +
                        ", size = " + row.size, null)
            }
            TestPreferenceActivity.logger.debug("---------------------------------------------------------", null)

        } catch (ex: Exception) {
            // Exceptions from either query or from the logging end up here, and nothing is
            // rethrown.
            ToastUtils.showToast("error", 1)
            TestPreferenceActivity.logger.error(ex, null)
        }
    }
}
