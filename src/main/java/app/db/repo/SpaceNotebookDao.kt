/*
 * Repository for space notebooks, backed by the notebook content provider and direct database
 * reads, exposing each read or update as an RxJava Observable. The reads run their queries inside
 * the subscribe callback, so nothing touches the database until subscription, and each read closes
 * its cursors afterwards. queryNotebookItems first reads note counts and member names into maps,
 * then builds the notebook list from them. Other methods delegate to BaseRepository or to the note
 * repository when a change spans both notebooks and notes.
 */
package app.db.repo

import android.database.Cursor
import android.text.TextUtils
import app.velvitra.model.VelviTraNotebook
import app.velvitra.model.VelviTraRecord
import app.velvitra.model.NotebookSearchInfo
import app.space.query.SpaceQueries
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.cooperation.model.CoSpaceMember
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Collections

class SpaceNotebookDao : BaseRepository<VelviTraNotebook>(NoteProviderUris.VelvitraNotebooks.velvitraNotebooks) {
    /**
     * Builds CoSpaceMember rows for one space from three queries merged in memory; a null spaceId
     * gives an empty list without touching the database. spaceActive picks between the active and
     * the plain query pairs, and only the active pair uses activeOnly.
     */
    private fun queryNotebookItems(activeOnly: Boolean, spaceId: String? = null, spaceActive: Boolean = true): Observable<List<CoSpaceMember>> {
        return when (spaceId) {
            null -> Observable.just(Collections.emptyList())
            else -> Observable.create(object : ObservableOnSubscribe<List<CoSpaceMember>> {
                override fun subscribe(emitter: ObservableEmitter<List<CoSpaceMember>>) {
                    val notebooks = ArrayList<CoSpaceMember>()
                    val noteCounts: MutableMap<String, Int> = hashMapOf()
                    val userNames: MutableMap<String, String> = hashMapOf()
                    var cNotebook: Cursor? = null
                    var cNoteCount: Cursor? = null
                    var cUser: Cursor? = null

                    try {
                        val activeSql = if (activeOnly) 1 else 0
                        lateinit var sql: String
                        lateinit var args: Array<String?>
                        // The same flag selects both the notebook query and the note count query,
                        // so their filters stay matched; the plain pair binds only the space id.
                        when (spaceActive) {
                            true -> {
                                sql = SpaceQueries.activeNotebookQuery
                                args = arrayOf(spaceId, activeSql.toString())
                            }
                            false -> {
                                sql = SpaceQueries.notebookQuery
                                args = arrayOf(spaceId)
                            }
                        }
                        val db = account.databaseHelper.readableDatabase

                        // note counts
                        when (spaceActive) {
                            true -> {
                                cNoteCount = db.rawQuery(SpaceQueries.activeNotebookNoteCounts, arrayOf(spaceId, activeSql.toString()))
                            }
                            false -> {
                                cNoteCount = db.rawQuery(SpaceQueries.notebookNoteCounts, arrayOf(spaceId))
                            }
                        }
                        // Counts are keyed by space_notebook_guid; rows with an empty or null guid
                        // are skipped, so such notebooks fall back to a count of 0.
                        cNoteCount?.let { cursor ->
                            while (cursor.moveToNext()) {
                                val guid = cursor.getString(cursor.getColumnIndex("space_notebook_guid"))
                                if (!TextUtils.isEmpty(guid)) {
                                    noteCounts[guid] = cursor.getInt(cursor.getColumnIndex("notebook_note_count"))
                                }
                            }
                        }

                        // users
                        cUser = db.rawQuery("SELECT co_space_member.user_id, co_space_member.user_name FROM co_space_member WHERE co_space_member.space_id=?;", arrayOf(spaceId))
                        // Maps each member's user_id to user_name, for resolving creator and
                        // updater names below.
                        cUser?.let { cursor ->
                            while (cursor.moveToNext()) {
                                val guid = cursor.getString(cursor.getColumnIndex("user_id"))
                                if (!TextUtils.isEmpty(guid)) {
                                    userNames[guid] = cursor.getString(cursor.getColumnIndex("user_name"))
                                }
                            }
                        }

                        // notebooks
                        cNotebook = db.rawQuery(sql, args)
                        // Runs last because it reads both maps. With noteCounts {n1=3}, notebook
                        // n2 gets 0, and an updateUserId absent from the members maps to an empty
                        // name.
                        cNotebook?.let { cursor ->
                            while (cursor.moveToNext()) {
                                val notebook = CoSpaceMember.fromCursor(cursor)
                                notebook.noteCount = noteCounts[notebook.guid] ?: 0
                                notebook.createUserName = userNames[notebook.createUserId] ?: ""
                                notebook.updateUserName = userNames[notebook.updateUserId] ?: ""
                                notebooks.add(notebook)
                            }
                        }
                    } catch (e: Exception) {
                        // The first failure in any of the three queries ends the subscription with
                        // onError; finally still closes every cursor opened so far.
                        emitter.onError(e)
                        return
                    } finally {
                        cNotebook?.close()
                        cNoteCount?.close()
                        cUser?.close()
                    }

                    emitter.onNext(notebooks)
                    emitter.onComplete()
                }
            })
        }
    }

    /**
     * Names space_id as the column that links a notebook to its parent.
     */
    override val parentKeyColumn: String
        get() = "space_id"

    /**
     * Selection that matches a single notebook by its guid.
     */
    override val keyClause: String
        get() = "guid=?"

    /**
     * 判断当前用户是否为该笔记本所在Space的主人
     *
     * @param notebookGuid 笔记本的guid
     * @return 判断结果
     */
    override fun isOwner(notebookGuid: String?): Observable<Boolean> {
        // A null guid answers false at once. Otherwise the owner_user_id of the notebook's space
        // is compared as text with the current account id. If no row is found or the query fails,
        // ownerId stays null, which never equals the id string, giving false.
        return when (notebookGuid) {
            null -> Observable.just(false)
            else -> {
                var ownerId: String? = null
                var c: Cursor? = null
                Observable.create(object : ObservableOnSubscribe<Boolean> {
                    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                        try {
                            c = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space.owner_user_id FROM co_space_notebook JOIN co_space ON co_space_notebook.space_id=co_space.guid" + " WHERE co_space_notebook.guid=?;", arrayOf(notebookGuid))
                            val cursor = c
                            if (cursor != null && cursor.moveToNext()) {
                                ownerId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
                            }
                        } catch (ignored: Exception) {
                        } finally {
                            c?.close()
                        }
                        emitter.onNext(TextUtils.equals(ownerId, account.info().accountId.toString()))
                        emitter.onComplete()
                    }
                })
            }
        }
    }

    override fun deleteItem(item: VelviTraNotebook?): Observable<Boolean> {
        // The delete result comes first; concatWith subscribes to validate(item) only after the
        // delete observable completes.
        return super.deleteItem(item).concatWith(validate(item))
    }

    override fun isValid(model: VelviTraNotebook): Observable<Boolean> {
        val notebook = model
        val noteRepo = VelviTraNoteRepository()
        // A notebook without a guid is reported invalid without running SpaceNotebookCheck.
        return notebook.guid?.let { Observable.create(SpaceNotebookCheck(it, noteRepo)) } ?: Observable.just(false)
    }

    fun findGuidByName(name: String, spaceId: String): Observable<String> {
        return Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                var result = ""
                try { // find notebook guid per space id and notebook name
                    account.notebookProvider.query(contentUri, arrayOf("guid"),
                            "space_id = ? AND name = ?", arrayOf(spaceId, name),
                            null).use { cursor ->
                        if (cursor != null) {
                            // Only the first matching row is used. With no match, result stays an
                            // empty string, which is emitted rather than an error; use closes the
                            // cursor, also on failure.
                            if (cursor.moveToNext()) {
                                result = cursor.getString(cursor.getColumnIndex("guid"))
                            }
                        }
                    }
                } catch (e: Throwable) {
                    emitter.onError(e)
                    return
                }
                // Errors thrown by the downstream onNext or onComplete are passed to onError
                // instead of escaping subscribe.
                try {
                    emitter.onNext(result)
                    emitter.onComplete()
                } catch (e: Throwable) {
                    emitter.onError(e)
                }
            }
        })
    }

    fun getNotebooks(spaceId: String?, active: Boolean): Observable<List<CoSpaceMember>> {
        // Passes activeOnly as false. With active true that value is bound into the active
        // queries; with active false it is unused.
        return queryNotebookItems(false, spaceId, active)
    }

    fun getActiveNotebooks(spaceId: String?): Observable<List<VelviTraNotebook>> {
        // Filters on is_active=1, plus the space id when one is given.
        return Observable.create(ActiveNotebookQuery(this, true, spaceId))
    }

    fun trashNotebook(notebookId: String): Observable<Boolean> {
        // Runs setActiveByKey on this repository's rows keyed by guid, then on the note
        // repository's rows keyed by space_notebook_guid. The order holds because concatWith waits
        // for the first to complete.
        return super.setActiveByKey(notebookId, "guid").concatWith(VelviTraNoteRepository().setActiveByKey(notebookId, "space_notebook_guid"))
    }

    fun searchNotebooks(spaceId: String?, keyword: String?): Observable<List<NotebookSearchInfo>> {
        return when {
            // A null spaceId or keyword gives an empty list without running a query.
            spaceId == null || keyword == null -> Observable.just(Collections.emptyList())
            else -> {
                // The result list is created per subscription, so subscribing twice to the same
                // observable reads the rows into a new list.
                Observable.create(object : ObservableOnSubscribe<List<NotebookSearchInfo>> {
                    override fun subscribe(emitter: ObservableEmitter<List<NotebookSearchInfo>>) {
                        val result: ArrayList<NotebookSearchInfo> = ArrayList<NotebookSearchInfo>()
                        var c: Cursor? = null
                        try {
                            c = account.notebookProvider.query(contentUri,
                                    arrayOf("guid", "name"),
                                    "space_id=? AND is_active=? AND name LIKE ?", arrayOf(spaceId, 1.toString(), "%$keyword%"),
                                    null)
                            c?.let { cursor ->
                                while (cursor.moveToNext()) {
                                    val item = NotebookSearchInfo(
                                            cursor.getString(cursor.getColumnIndex("guid")),
                                            cursor.getString(cursor.getColumnIndex("name")))
                                    result.add(item)
                                }
                            }
                        } catch (ignored: Exception) {
                        } finally {
                            c?.close()
                        }
                        // A query error is dropped, so the subscriber gets the rows read before
                        // it, possibly none.
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                })
            }
        }
    }
}
