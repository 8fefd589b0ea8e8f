/*
 * A background task over a list of note GUIDs that fills a MultiNoteTaskResult of type
 * CREATE_HOME_SHORTCUTS. It records each GUID as succeeded, or as failed if recording throws, and
 * counts every processed entry. Cancellation is checked before each GUID, and the partial result
 * is returned. When showToast is set, one toast appears after the first GUID, worded for a single
 * shortcut or for several.
 */
package com.evernote.asynctask

import android.content.Context
import com.evernote.client.AbstractAccount
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

open class CreateHomeShortcutsAsyncTask(
        fragment: EvernoteFragment,
        account: AbstractAccount,
        private val noteGuids: List<String>,
        private val context: Context,
        private val showToast:Boolean
) : MultiNoteAsyncTask(fragment, account) {

    override fun doInBackground(vararg params: Void?): MultiNoteTaskResult {

        val result = MultiNoteTaskResult(account, TaskType.CREATE_HOME_SHORTCUTS, 0)
        var first = true

        for (guid in noteGuids) {
            if (isCancelled) {
                LOG.d("doInBackground - isCancelled() returned true so returning early", null)
                return result
            }
            try {

                result.addSucceeded(guid)
            } catch (e: Exception) {
                LOG.e("doInBackground - exception thrown: ", e)
                result.addFailed(guid)
            } finally {
                // The finally block counts the GUID whether it succeeded or failed, and the first
                // flag limits the toast to one. Example: with three GUIDs, the plural toast
                // appears once, after the first.
                result.processedCount++
                if (first && showToast) {
                    if (noteGuids.size > 1) {
                        ToastUtils.show(R.string.creating_shortcuts, 0, 0)
                    } else {
                        ToastUtils.show(R.string.creating_shortcut, 0, 0)
                    }
                }
                first = false
            }
        }

        return result
    }

    companion object {

        @JvmField
        protected val LOG = TaggedLogger(CreateHomeShortcutsAsyncTask::class.java.simpleName, null)
    }
}
