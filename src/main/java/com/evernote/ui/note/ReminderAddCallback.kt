/*
 * Applies the result of adding a reminder. On error it shows a failure toast and logs. On success
 * it sets the reminder's order to the chosen date, clears its time and done time, refreshes the
 * reminder UI, notifies the fragment and shows a confirmation toast.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import java.util.Date

class ReminderAddCallback(private val fragment: SingleNoteFragment, private val date: Date?) : SingleNoteFragment.ReminderCallback {
    override fun onResult(e: Exception?) {
        if (e != null) {
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.error("reminder: could not be added", e)
        } else {
            // On success mReminder and date must both be non-null, or these lines throw.
            val r = fragment.mReminder!!

            if (date == null) {
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            }
            r.order = date
            r.time = null
            r.doneTime = null

            fragment.refreshReminderUi()
            fragment.onReminderAdded()

            ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.info("reminder: added ", null)
        }
    }
}
