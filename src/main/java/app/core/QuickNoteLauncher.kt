/*
 * Builds launch intents for quick-note buttons, keeps the saved button list current, attaches the
 * selected notebook to intents, and sends pending note deletions to the server. prepareIntent maps
 * a button's enum ordinal to a target activity and extras, then adds account, space and notebook
 * extras and logs the event. getButtonsForSpace moves a stored list from the older preference keys
 * through V2 to V3, patching it at each step, then filters the V3 list by account type and space
 * ownership, falling back to defaults. syncDeletedNotes merges argument and stored guids and posts
 * them, leaving DeleteNotesCallback to write back what is still pending.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.db.repo.VelviTraDao
import app.http.HttpManager
import app.logging.tag.TagHolder
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.publicinterface.broadcast.BroadcastKeys
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.ui.skittles.SkittleConfig
import com.evernote.util.AppLocator as Global
import com.evernote.util.StringUtils
import com.evernote.util.condition.UserAgentInterceptor
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.json.JSONArray
import org.json.JSONObject
import share.dispatch.ShareManager

object QuickNoteLauncher : AnkoLogger {

    /**
     * Returns the same intent object after changing it, or null when skittleType is null or its
     * ordinal has no branch (ordinal 7, or anything above 8).
     */
    fun prepareIntent(
        context: Context,
        intent: Intent,
        skittleType: QuickNoteSkittle?,
        shouldLogSkittle: Boolean,
        spaceId: String?,
        notebookGuid: String?
    ): Intent? {
        if (skittleType != null) {
            // 按枚举序号区分按钮类型
            val logCat = when (skittleType.ordinal) {
                // Each branch sets the target activity and yields the label used as the logged
                // event's second argument; ordinals 0, 1 and 8 all log as "new_note".
                0 -> {
                    intent.setClass(context, NewNoteActivity::class.java)
                    "new_note"
                }

                1 -> {
                    intent.putExtra("SOURCE", BroadcastKeys.SUPER_NOTE)
                    intent.setAction("com.obnevio.voicenote.action.SUPER_NOTE")
                    intent.setClass(context, NewNoteActivity::class.java)
                    "new_note"
                }

                2 -> {
                    intent.putExtra("NOTE_TYPE", 2)
                    intent.setClass(context, NewNoteActivity::class.java)
                    if (shouldLogSkittle) {
                        // Audio buttons log an extra "create" event here, in addition to the
                        // "new_note" event sent at the end.
                        EventTracker2.trackEvent("create", "audio_entrance", " ", null)
                    }
                    "quick_audio"
                }

                3 -> {
                    intent.setClass(context, ReminderDialogActivity::class.java)
                    "quick_reminder"
                }

                4 -> {
                    intent.putExtra("NOTE_TYPE", 7)
                    intent.setClass(context, NewNoteActivity::class.java)
                    "quick_attach"
                }

                5 -> {
                    intent.putExtra("NOTE_TYPE", 1)
                    intent.setClass(context, NewNoteActivity::class.java)
                    "quick_camera"
                }

                6 -> {
                    intent.setAction("com.obnevio.voicenote.action.NEW_HANDWRITING")
                    intent.setClass(context, NewNoteActivity::class.java)
                    "quick_handwriting"
                }

                8 -> {
                    intent.putExtra("CONTENT_CLASS", BroadcastKeys.MIND_MAPPING)
                    intent.setClass(context, NewNoteActivity::class.java)
                    "new_note"
                }

                else -> return null
            }

            // Set for every handled button type, after the branch so no branch can skip it.
            intent.putExtra("ACTION_CAUSE", 2)

            val accountType = AccountTypes.getAccountType()
            // Only for a BUSINESS_BUSINESS account, and only when the caller has not already
            // supplied a linked notebook, is the session's default business notebook added; an
            // existing value is never overwritten.
            if (accountType == AccountTypes.AccountType.BUSINESS_BUSINESS
                && !intent.hasExtra("LINKED_NOTEBOOK_GUID")
            ) {
                val linkedNotebookGuid =
                    currentAccount.sessionInfo.defaultBusinessNotebook
                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
            }

            // Null and empty space or notebook ids add no extra, so the receiving activity sees no
            // key at all.
            if (!StringUtils.isNullOrEmpty(spaceId)) {
                intent.putExtra("EXTRA_CO_SPACE_ID", spaceId)
            }

            if (!StringUtils.isNullOrEmpty(notebookGuid)) {
                intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", notebookGuid)
            }

            if (shouldLogSkittle) {
                EventTracker2.trackEvent(
                    "new_note",
                    logCat,
                    "skittle",
                    null
                )
            }

            return intent
        }
        return null
    }

    /**
     * Converts stored names to enum values in list order; an unknown name makes valueOf throw
     * IllegalArgumentException, which is logged and that entry skipped, and ordinals 9 through 13
     * are dropped as well. The result may be empty.
     */
    private fun toSkittleTypes(buttons: List<String>): ArrayList<QuickNoteSkittle> {
        val commands = ArrayList<QuickNoteSkittle?>()
        val res: ArrayList<QuickNoteSkittle> = ArrayList<QuickNoteSkittle>(buttons.size)
        var skittle: QuickNoteSkittle
        for (skittleStr in buttons) {
            try {
                skittle = QuickNoteSkittle.valueOf(skittleStr)
                // 序号 9 到 13 的类型不作为快捷按钮
                if (skittle.ordinal in 9..13)
                    continue
                res.add(skittle)

            } catch (iae: IllegalArgumentException) {
                error(iae)
            }
        }
        return res
    }

    /**
     * Passes an empty space id, so the reminder ownership check and the owner-based default choice
     * are both skipped.
     */
    fun getButtons() = getButtonsForSpace("")

    /**
     * 获取所有的 button
     */
    fun getButtonsForSpace(spaceId: String): List<QuickNoteSkittle> {

        // 这段逻辑只是在程序升级中的兼容性代码
        try {

            // 老版本有效 button
            var buttons = Prefs.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")
            // A non-empty list under the oldest key is carried to V2 with MIND_MAP appended when
            // missing, and the old key is overwritten with an empty list so this step runs only
            // once; a null from fromStringList throws and ends in the catch below.
            if (buttons != null && buttons.isNotEmpty()) {
                val skittles: MutableList<QuickNoteSkittle> =
                    QuickNoteSkittle.fromStringList(buttons)!!

                /**
                 * 老版本有效 button 的更新
                 */
                if (!skittles.contains(QuickNoteSkittle.MIND_MAP)) {
                    skittles.add(QuickNoteSkittle.MIND_MAP)
                }

                // 清空老版本数据，并将其转移到新的 key 上面，方便下次去取数据
                Prefs.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION",
                    QuickNoteSkittle.toStringArrayList(ArrayList<QuickNoteSkittle>())
                )
                Prefs.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                    QuickNoteSkittle.toStringArrayList(skittles)
                )
            }

            // 新版本有效 button
            buttons = Prefs.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")
            if (buttons != null && buttons.isNotEmpty()) {
                val skittles: MutableList<QuickNoteSkittle> =
                    QuickNoteSkittle.fromStringList(buttons)!!

                /**
                 * 新版本有效 button 的更新，超级笔记
                 */
                if (!skittles.contains(QuickNoteSkittle.SUPER_NOTE)) {
                    // The list is non-empty here, so index 1 is always a valid insert position,
                    // placing SUPER_NOTE second; a one-element list simply gets it appended.
                    skittles.add(1, QuickNoteSkittle.SUPER_NOTE)
                }

                /**
                 * 新版本有效 button 的更新，思维导图
                 */
                if (!skittles.contains(QuickNoteSkittle.MIND_MAP)) {
                    try {
                        skittles.add(skittles.size, QuickNoteSkittle.MIND_MAP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                /**
                 * 如果已经超过基数，则移除超出的 button
                 */
                var shortcutCapacity = SkittleConfig.getMaxButtonSize()
                // Keeps only the first getMaxButtonSize entries: with a capacity of 6 and 8
                // buttons after the additions above, the last 2 are dropped before saving.
                if (skittles.size > shortcutCapacity) {
                    val validButtons: MutableList<QuickNoteSkittle> =
                        ArrayList(skittles.subList(0, shortcutCapacity))
                    skittles.clear()
                    skittles.addAll(validButtons)
                }

                // 清空新版本数据，并将其转移到新的 key 上面，方便下次去取数据
                Prefs.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                    QuickNoteSkittle.toStringArrayList(ArrayList<QuickNoteSkittle>())
                )
                // V2 is emptied and the trimmed list saved under V3, so later calls skip both
                // migration steps and read V3 directly.
                Prefs.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION_V3",
                    QuickNoteSkittle.toStringArrayList(skittles)
                )
            }

            buttons = Prefs.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3")
            if (buttons != null && buttons.isNotEmpty()) {
                val skittles = toSkittleTypes(buttons)
                // Walks indices from the end so removeAt does not shift entries that are still to
                // be visited.
                for (i in skittles.indices.reversed()) {
                    when (skittles[i].ordinal) {
                        // Ordinal 8, which prepareIntent opens with the mind-mapping content
                        // class, is kept only when the account type is PERSIONAL.
                        8 -> {
                            if (!AccountTypes.isPersonal()) {
                                skittles.removeAt(i)
                            }
                        }
                        // Ordinal 3, which prepareIntent routes to ReminderDialogActivity, is
                        // removed inside a space unless the user owns it; blockingFirst waits on
                        // the calling thread and yields false if the source completes without a
                        // value.
                        3 -> {
                            if (!TextUtils.isEmpty(spaceId)) {
                                val isOwner = VelviTraDao().isOwner(spaceId).blockingFirst(false) as Boolean
                                if (!isOwner) {
                                    skittles.removeAt(i)
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // The filtering is not written back, so the stored V3 list keeps every button and
                // the filter runs again on each call.
                return skittles
            }

        } catch (e: Exception) {
            // Any failure in migration or filtering is logged and the method falls through to the
            // defaults below, as it also does when V3 is null or empty.
            error(e)
        }

        // In a space the user does not own, the default set without the reminder button is
        // returned; otherwise the note-type default set.
        return if (!TextUtils.isEmpty(spaceId)) {
            val isOwner = VelviTraDao().isOwner(spaceId).blockingFirst(false) as Boolean
            if (!isOwner) {
                ArrayList(QuickNoteSkittle.getDefaultConfigWithoutReminder())
            } else {
                ArrayList(QuickNoteSkittle.getNotetypeDefaultConfig())
            }
        } else {
            ArrayList(QuickNoteSkittle.getNotetypeDefaultConfig())
        }
    }

    /**
     * add notebook guid to LINKED_NOTEBOOK_GUID or NOTEBOOK_GUID
     */
    fun attachNotebook(intent: Intent?) {
        // Does nothing when the current tag is empty or the intent is null; otherwise the tag is
        // put under LINKED_NOTEBOOK_GUID if the account's notebook utility recognises it as a
        // linked notebook guid, else under NOTEBOOK_GUID.
        if (!TextUtils.isEmpty(TagHolder.getTag())) {
            val account = currentAccount
            if (account.notebookUtil.isLinkedNotebookGuid(
                    TagHolder.getTag()
                )
            ) {
                intent?.putExtra(
                    "LINKED_NOTEBOOK_GUID",
                    TagHolder.getTag()
                )
            } else {
                intent?.putExtra(
                    "NOTEBOOK_GUID",
                    TagHolder.getTag()
                )
            }
        }
    }

    // 同步删除旧数据
    fun syncDeletedNotes(deleteNotesFromOldData: ArrayList<String>?) {
        // Any exception, including one from getAuthTokenOrThrow, is printed and nothing is sent;
        // the preference list is then left as it was, so its guids are tried again on the next
        // call.
        try {
            val dataFromSharedPre =
                AppPrefs.getList(Evernote.getAppContext(), "delete_notes_guids")
            // 待删除的数据为空，直接退出
            if ((deleteNotesFromOldData == null || deleteNotesFromOldData.isEmpty()) && (dataFromSharedPre == null || dataFromSharedPre.isEmpty())) {
                return
            }
            // 合并要删除的数据
            val deleteNotes = ArrayList<String>()
            // Stored guids come first, then the argument's; for stored [a, b] and argument [b, c]
            // the request carries [a, b, c] after the distinct step.
            if (dataFromSharedPre != null && dataFromSharedPre.isNotEmpty()) {
                deleteNotes.addAll(dataFromSharedPre)
            }
            if (deleteNotesFromOldData != null && deleteNotesFromOldData.isNotEmpty()) {
                deleteNotes.addAll(deleteNotesFromOldData)
            }

            // Duplicate guids are removed, so each guid is sent and kept for retry only once.
            val uniqueNotes = deleteNotes.distinct()
            deleteNotes.clear()
            deleteNotes.addAll(uniqueNotes)

            // The callback keeps this deduplicated list and writes it back to preferences unless
            // the server confirms success.
            val callback = DeleteNotesCallback(deleteNotes)

            // The guids are joined with no separator for the signature, while the JSON array keeps
            // them as separate entries.
            val noteGuids = StringBuilder()
            val noteGuidsJsonArr = JSONArray()
            for (i in deleteNotes.indices) {
                noteGuids.append(deleteNotes[i])
                noteGuidsJsonArr.put(deleteNotes[i])
            }
            // 准备请求体
            val accountInfo = currentAccount.sessionInfo
            val url =
                accountInfo.getServiceUrl() + "/third/share/note/batchStopSharing"
            val timestamp = System.currentTimeMillis().toString()
            // The token is an MD5 hex digest of the joined guids, the timestamp and a fixed
            // suffix; the same timestamp string is also put in the body beside it.
            val token = ShareManager.getInstance()
                .md5Hex(noteGuids.toString() + timestamp + "BST")
            val bodyObj = JSONObject()
            bodyObj.put("authToken", currentAccount.getAuthTokenOrThrow())
            bodyObj.put("guidArr", noteGuidsJsonArr)
            bodyObj.put("timeStamp", timestamp)
            bodyObj.put("token", token)
            bodyObj.put("userAgent", UserAgentInterceptor.createDefaultUserAgent())
            val request =
                HttpManager.getInstance().newPostRequest()
            request.setUrl(url)
            request.setJsonBody(bodyObj)
            request.execute(callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looked up again on every access, so each use reads whichever account is active at that
     * moment.
     */
    private val currentAccount: AbstractAccount
        get() = Global.accountManager().account

}
