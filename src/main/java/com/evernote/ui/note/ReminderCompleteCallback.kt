/*
 * Marks the note's reminder done at the current time and refreshes the UI, then reports the
 * outcome. When e is set it shows a failure toast and logs an error; otherwise it shows a done
 * toast and starts the reminder service.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import java.util.Date

class ReminderCompleteCallback(private val fragment: SingleNoteFragment) : SingleNoteFragment.ReminderCallback {
    override fun onResult(e: Exception?) {
        // Anything thrown inside, such as a null mReminder, is caught below and logged, then
        // turned into updateReminderState(false) and a failure toast.
        try {
            val r = fragment.mReminder!!
            // doneTime is set whether or not e is null.
            r.doneTime = Date()

            fragment.refreshReminderUi()

            if (e != null) {
                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                SingleNoteFragment.LOG.error("reminder: could not be marked complete", e)
            } else {
                SingleNoteFragment.LOG.info("reminder complete", null)
                ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG, 0)
                Evernote.getAppContext()
                ReminderUtil.startReminderService()
            }
        } catch (exception: Exception) {
            SingleNoteFragment.LOG.info("reminder complete error", exception)
            fragment.updateReminderState(false)
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, 0)
        }
    }
}
