/*
 * Reads web clip notes for an account, either from its local database or through its notebook
 * provider. queryClipNotes builds one SELECT over unrestricted notes whose content class matches
 * any of the given classes, with an optional dirty filter. It turns each row that has a non-empty
 * source_url into a full-page ClipRecord. The three public query methods only pass fixed content
 * classes and dirty filters to it. Failures are logged and leave a possibly partial queue, or a
 * null content class.
 */
package com.obnevio.clipper

import com.evernote.client.AbstractAccount
import com.evernote.clipper.ClipRecord
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.ContentClassUtil
import java.util.LinkedList
import java.util.Queue
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

/**
 * 查询网页剪藏的相关笔记
 *
 */
class ClipNoteQuery private constructor(): AnkoLogger {
    companion object {
        /**
         * This is the only instance, since the constructor is private.
         */
        val instance = ClipNoteQuery()
    }



    private fun queryClipNotes(account: AbstractAccount, cls: Array<String> /* content class array */,
                               isDirty: Boolean? /* dirty bool 不传代表查所有*/): Queue<ClipRecord> {
        val queue = LinkedList<ClipRecord>()
        try {
            account.databaseHelper.readableDatabase.run {
                val sqlCvs = StringBuilder()
                sqlCvs.append("SELECT notes.guid,notes.title,notes.source_url from notes WHERE notes.note_restrictions = 0 AND (")
                // One placeholder is written per class and bound from cls by rawQuery. For
                // example, two classes give "(notes.content_class = ? OR notes.content_class =
                // ?)". An empty array gives "()", which SQLite rejects, so the catch returns an
                // empty queue.
                for (i in cls.indices) {
                    sqlCvs.append(if (i == 0) "" else " OR ")
                    sqlCvs.append("notes.content_class = ?")
                }
                sqlCvs.append(")")
                isDirty?.also {
                    // true adds dirty = 1 and false adds dirty = 0; null adds no filter, so both
                    // states match.
                    sqlCvs.append(" AND notes.dirty = ${if (it) 1 else 0}")
                }
                val sql = sqlCvs.toString()
                rawQuery(sql, cls)
            }?.use {
                it.run {
                    if (moveToFirst()) {
                        do {
                            val mode = ClipRecord.ClipMode.FULL_PAGE.dbValue
                            val guid = getString(getColumnIndex("guid"))
                            val title = getString(getColumnIndex("title"))
                            val sourceUrl = getString(getColumnIndex("source_url"))
                            if (null == sourceUrl || 0 == sourceUrl.length) {
                                // In a do-while, continue jumps to the moveToNext condition, so
                                // only this row is skipped.
                                continue
                            }
                            val record = ClipRecord.create(account, title, guid, null, mode, sourceUrl, null)
                            queue.add(record)
                        } while (moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            // Records added before the exception stay in the returned queue.
            error("queryClipNeededNotes failed", e)
        }
        return queue
    }

    /**
     * 查询笔记的内容是什么内容
     */
    fun queryContentClassOfNote(account: AbstractAccount, guid: String, isBind: Boolean = false): String? {
        // isBind switches the lookup to the linked notes table.
        val uri = if (isBind) NoteProviderUris.LinkedNotes.uri else NoteProviderUris.Notes.uri
        var result: String? = null
        try {
            val cursor = account.notebookProvider.query(uri, arrayOf("content_class"), "guid=?", arrayOf(guid), null)
            cursor ?: return null
            cursor.use {
                if (cursor.moveToFirst()) {
                    // The first matching row wins. When there is no row, or the query fails, the
                    // result is null.
                    result = cursor.getString(cursor.getColumnIndex("content_class"))
                } else
                    result = null
            }
        } catch (e: Exception) {
            error("queryContentClassOfNote failed", e)
        }
        return result
    }

    /**
     * 查询自动摘要中的需要自动剪藏的笔记
     *
     * 仅查询dirty == false的笔记
     */
    fun queryAutoAbstractNotes(account: AbstractAccount): Queue<ClipRecord> {
        return queryClipNotes(account, arrayOf(ContentClassUtil.AUTO_GENERATE_ABSTRACT), false/*dirty false*/)
    }

    fun queryWechatWebClipNotes(account: AbstractAccount): Queue<ClipRecord> {
        return queryClipNotes(account, arrayOf(ContentClassUtil.WECHAT_WEB_CLIP, ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED), null/*dirty true & false*/)
    }

    fun queryPostWechatWebClipNotes(account: AbstractAccount): Queue<ClipRecord> {
        return queryClipNotes(account, arrayOf(ContentClassUtil.POST_WECHAT_WEB_CLIP, ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED), null/*dirty true & false*/)
    }
}
