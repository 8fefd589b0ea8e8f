/*
 * For each received member, copies its note into the active account if the note store reports the
 * note as dirty. A note is also skipped if its guid-plus-usn key is already in
 * SpaceShareManager.pendingKeys. The key is added before the copy task starts, so a later pass
 * over the same note at the same usn skips it. The copy runs on AsyncTask's thread pool.
 */
package app.velvitra.share

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.ui.cooperation.model.CoSpaceMember
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.AppLocator as Global
import io.reactivex.functions.Consumer

// 复制列表中有改动且尚未处理过的笔记
internal class NoteDuplicateConsumer(
    private val activeAccount: AbstractAccount
) : Consumer<List<CoSpaceMember>> {
    override fun accept(t: List<CoSpaceMember>) {
        val helperStore = activeAccount.notes()
        for (item in t) {
            val guid = item.guid
            helperStore.apply {
                if (isNoteDirty(guid, isLinkedNote(guid))) {
                    val usn = getUsn(guid)
                    var alreadyExist = false
                    // The key is the guid with the usn appended, e.g. guid "abc" and usn 7 give
                    // "abc7". The loop scans the whole shared list, so a match anywhere marks the
                    // revision as handled.
                    SpaceShareManager.pendingKeys.forEach {
                        if (it == guid + usn) {
                            alreadyExist = true
                        }
                    }
                    if (!alreadyExist) {
                        // Recording the key before the task is created is what stops a second pass
                        // from queuing the same revision again.
                        SpaceShareManager.pendingKeys.add(guid + usn)
                        val uid = activeAccount.info().username
                        // The task gets the guid mapped by AccountUpdateGuids for this account,
                        // while the notebook and linked lookups still use the original guid.
                        val updatedGuid =
                            AccountUpdateGuids.getInstance()
                                .getUpdateGuid(activeAccount, guid)
                        DuplicateNoteAsyncTask(
                            Global.visibility().currentActivity,
                            updatedGuid,
                            getNotebookGuid(guid, isLinkedNote(guid)),
                            isLinkedNote(guid),
                            uid,
                            false,
                            "",
                            "",
                            null
                        ).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR
                        )

                    }
                }
            }
        }
    }
}
