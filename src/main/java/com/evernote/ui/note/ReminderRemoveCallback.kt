/*
 * Clears the reminder's time and done time, and also its order unless keepOrder is true, then
 * refreshes the UI. On success it shows the caller-chosen messageRes toast and starts the reminder
 * service; on error it shows a failure toast.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

internal class ReminderRemoveCallback(private val fragment: SingleNoteFragment, private val keepOrder: Boolean, private val messageRes: Int) : SingleNoteFragment.ReminderCallback {
    override fun onResult(e: Exception?) {
        val r = fragment.mReminder
        if (!keepOrder) {
            r!!.order = null
        }
        // r!! throws when mReminder is null, even when keepOrder skipped the earlier check.
        r!!.time = null
        r.doneTime = null

        fragment.refreshReminderUi()

        if (e != null) {
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.error("reminder: could not be removed", e)
        } else {
            SingleNoteFragment.LOG.info("reminder removed", null)
            ToastUtils.showToast(messageRes, Toast.LENGTH_LONG, 0)
            Evernote.getAppContext()
            ReminderUtil.startReminderService()
        }
    }
}
