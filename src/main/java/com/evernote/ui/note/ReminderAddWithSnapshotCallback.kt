/*
 * Applies a reminder add that sets both order and time to the date. The reminder fields and UI are
 * updated before the error check, so they change even when e is non-null. On success it updates
 * the reminder notification unless suppressNotification is set, and starts the reminder service.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import java.util.Date

class ReminderAddWithSnapshotCallback(private val fragment: SingleNoteFragment, private val date: Date?, private val suppressNotification: Boolean) : SingleNoteFragment.ReminderCallback {
    override fun onResult(e: Exception?) {
        // A null mReminder or date throws here, before the error argument is looked at.
        val r = fragment.mReminder!!

        if (date == null) {
            throw IllegalArgumentException("Use remove(false) to remove a reminder")
        }
        r.order = date
        r.time = date
        r.doneTime = null

        fragment.refreshReminderUi()

        Evernote.getAppContext()
        if (e != null) {
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.error("reminder: could not be added", e)
        } else {
            SingleNoteFragment.LOG.info("reminder: added = " + suppressNotification + " " + date, null)

            if (!suppressNotification)
                NotificationHelper.updateReminderNotification(fragment.account, fragment.noteGuid, fragment.mNoteTitle, date)

            ReminderUtil.startReminderService()
        }
    }
}
