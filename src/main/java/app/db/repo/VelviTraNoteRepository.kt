/*
 * Reads shared-space notes and members through the account's notebook provider and its readable
 * SQLite database, and returns each lookup as an RxJava Observable. Most query methods follow one
 * pattern: a null key short-circuits to Observable.just with a fixed default. Otherwise
 * Observable.create runs the query on subscription, copies cursor rows into a local value, closes
 * the cursor in finally, and emits that value once before completing. Exceptions caught in the
 * create blocks never reach subscribers, who get the default or the partial result built before
 * the failure. Some results build on others: loadNoteStates uses listAllNoteGuidsInVelviTra, which
 * uses listSpaceNoteIds, and getRoleByNote uses getRoleAndSpace.
 */
package app.db.repo

import android.database.Cursor
import android.text.TextUtils
import app.velvitra.model.VelviTraNote
import app.velvitra.model.NoteSearchInfo
import app.velvitra.model.SearchResultItem
import app.market.CursorUtils
import app.space.query.SpaceQueries
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.cooperation.model.CoSpaceMember
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.Collections

/**
 * Passes the VelvitraNotes URI to BaseRepository. The provider queries below use contentUri and
 * account, which are inherited rather than declared in this class.
 */
class VelviTraNoteRepository :
    BaseRepository<VelviTraNote>(NoteProviderUris.VelvitraNotes.velvitraNotes) {

    /**
     * Reduces notes to their guids. mapNotNull drops notes whose guid is null, so the output can
     * be shorter than the input.
     */
    object NoteNameListMapper : Function<List<VelviTraNote>, List<String>> {
        override fun apply(list: List<VelviTraNote>): List<String> {
            return list.mapNotNull { it.guid }
        }
    }

    /**
     * Keeps the first element of each pair. For listSpaceNoteIds rows that is the guid, and
     * space_id is discarded.
     */
    object GuidListMapper : Function<List<Pair<String, String>>, List<String>> {
        override fun apply(list: List<Pair<String, String>>): List<String> {
            return list.map { it.first }
        }
    }

    /**
     * Takes the int half of a pair, used to turn getRoleAndSpace's (role, space id) into just the
     * role.
     */
    object FirstElementAsInt : Function<Pair<Int, String>, Int> {
        override fun apply(pair: Pair<Int, String>): Int {
            return pair.first
        }
    }

    override val parentKeyColumn: String
        get() = "space_id"

    /**
     * Two placeholders bound in order, the note guid first and then space_id, so a row is
     * identified by both together.
     */
    override val keyClause: String
        get() = "guid=? AND space_id=?"

    /**
     * Guids of the space's inactive rows, because listSpaceAllCoNotes is called with active false
     * (is_active=0). A null space gives an empty list without any query.
     */
    fun listTrashedNoteGuids(spaceGuid: String?): Observable<List<String>> {
        return (if (spaceGuid != null) {
            listSpaceAllCoNotes(spaceGuid, false)
        } else {
            Observable.just(emptyList<VelviTraNote>())
        }).map(NoteNameListMapper)
    }

    /**
     * Emits (guid, space_id) pairs for rows of contentUri, filtered by is_active when isActive is
     * given. A null isActive sends an empty selection and no arguments, so every row is read. For
     * example, isActive=1 gives selection "is_active=?" with ["1"].
     */
    fun listSpaceNoteIds(isActive: Int?): Observable<List<Pair<String, String>>> {
        return Observable.create { emitter ->
            val noteAndSpaceIds = mutableListOf<Pair<String, String>>()
            var cursor: Cursor? = null

            try {
                var selection = ""
                // The one-slot array is passed only when selection has a placeholder for it.
                val selectionArgs = arrayOf("")
                if (isActive != null) {
                    selection = "is_active=?"
                    selectionArgs[0] = isActive.toString()
                }
                // Only guid and space_id are projected, and the loop below reads them by name.
                cursor = account.notebookProvider.query(
                    contentUri,
                    arrayOf("guid", "space_id"),
                    selection,
                    if (isActive != null) selectionArgs else emptyArray<String>(),
                    null
                )

                cursor?.run {
                    while (moveToNext()) {
                        noteAndSpaceIds.add(
                            Pair(
                                getString(getColumnIndex("guid")),
                                getString(getColumnIndex("space_id"))
                            )
                        )
                    }
                }
            } catch (e: Exception) {

            } finally {
                cursor?.close()
            }

            // Reached after success or a caught exception alike, so a failure mid-read still emits
            // the pairs collected so far and completes normally.
            emitter.onNext(noteAndSpaceIds)
            emitter.onComplete()
        }
    }

    /** The active notes of the space [spaceId]. */
    fun listBySpace(spaceId: String?): Observable<List<VelviTraNote>> = listSpaceAllCoNotes(spaceId, true)

    /**
     * Selects rows matching both space_id and is_active, where active true binds "1" and false
     * binds "0". A null space id yields an empty list without touching the provider.
     */
    private fun listSpaceAllCoNotes(spaceId: String?, active: Boolean): Observable<List<VelviTraNote>> {
        // The list is created per subscription, so each subscription reads the rows into its own
        // list.
        return if (spaceId != null) {
            Observable.create { emitter ->
                val coNotes = mutableListOf<VelviTraNote>()
                var cursor: Cursor? = null

                try {
                    val selectionArgs = arrayOf(
                        spaceId, if (active) {
                            "1"
                        } else {
                            "0"
                        }
                    )

                    // A null projection reads all columns; each positioned row is then handed to
                    // VelviTraNote.fromCursor.
                    cursor = account.notebookProvider.query(
                        contentUri,
                        null,
                        "space_id=? AND is_active=?",
                        selectionArgs,
                        null
                    )

                    cursor?.run {
                        while (moveToNext()) {
                            coNotes.add(VelviTraNote.fromCursor(this))
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                // As in listSpaceNoteIds, an exception swallowed above still leads here, carrying
                // the rows read before it.
                emitter.onNext(coNotes)
                emitter.onComplete()
            }
        } else {
            Observable.just(emptyList<VelviTraNote>())
        }
    }

    /** Emits (number of active notes in the space, the space guid); a null guid counts 0. */
    fun countNotes(spaceGuid: String?): Observable<Pair<Int, String>> {
        // fromCallable runs the query on subscription. Unlike the create-based methods there is no
        // catch here, so a provider exception reaches the subscriber as onError.
        return Observable.fromCallable {
            var count = 0
            if (spaceGuid != null) {
                // Only the cursor's row count is needed, and use closes the cursor once count is
                // read. A null cursor leaves count at 0.
                account.notebookProvider.query(contentUri, arrayOf("guid"), "space_id=? AND is_active=?",
                        arrayOf(spaceGuid, "1"), null)?.use { count = it.count }
            }
            // A null guid is reported as "" beside count 0; for example, countNotes(null) emits
            // (0, "").
            Pair(count, spaceGuid ?: "")
        }
    }

    /**
     * Guids of active rows across all spaces. Any error from the chain becomes an empty list
     * instead of onError.
     */
    fun listAllNoteGuidsInVelviTra(): Observable<List<String>> {
        return listSpaceNoteIds(1).map(GuidListMapper).onErrorReturnItem(Collections.emptyList())
    }

    /**
     * Splits the notes (guid to its linked flag) into those of a space (first, as given) and the
     * others (second, guid to guid), by the active space notes.
     */
    fun loadNoteStates(notes: Map<String, Boolean>): Observable<Pair<Map<String, Boolean>, Map<String, String>>> {
        // For notes {a: true, b: false} and active guids [a], this emits ({a: true}, {b: "b"}).
        // contains on a List is a linear scan, so the cost grows with the number of notes times
        // the number of active guids.
        return listAllNoteGuidsInVelviTra().map { spaceGuids ->
            val spaceNotes = HashMap<String, Boolean>()
            val otherNotes = HashMap<String, String>()
            for ((guid, linked) in notes) {
                if (spaceGuids.contains(guid)) spaceNotes[guid] = linked else otherNotes[guid] = guid
            }
            Pair<Map<String, Boolean>, Map<String, String>>(spaceNotes, otherNotes)
        }
    }

    /**
     * Unfiltered member list from notebookNotesQuery, bound only to spaceId.
     */
    fun listAllSpaceMembers(spaceId: String?): Observable<List<CoSpaceMember>> {
        return listSpaceMembers(spaceId, false)
    }

    /**
     * Uses notebookNotesActiveQuery with arguments spaceId and "1".
     */
    fun listActiveSpaceMembers(spaceId: String?): Observable<List<CoSpaceMember>> {
        return listSpaceMembers(spaceId, true)
    }

    /**
     * filterState true selects activeSpaceNotesQuery, and filteredState true binds "1" in both
     * state slots.
     */
    fun listActiveSpaceMembersMatching(spaceId: String?): Observable<List<CoSpaceMember>> {
        return listSpaceMembersMatching(spaceId, true, true)
    }

    /**
     * filteredState is fixed to false, so every state argument binds "0". matching chooses between
     * activeSpaceNotesQuery and spaceNotesQuery.
     */
    fun listSpaceMembersFiltered(spaceId: String?, matching: Boolean): Observable<List<CoSpaceMember>> {
        return listSpaceMembersMatching(spaceId, false, matching)
    }

    /**
     * activeOnly chooses between two SpaceQueries strings that take different argument counts: two
     * (spaceId, "1") when true, one (spaceId) when false.
     */
    private fun listSpaceMembers(spaceId: String?, activeOnly: Boolean): Observable<List<CoSpaceMember>> {
        return if (spaceId != null) {
            // Created inside Observable.create, so every subscription reads its rows into its own
            // list.
            Observable.create { emitter ->
                val members = mutableListOf<CoSpaceMember>()
                var cursor: Cursor? = null

                try {
                    cursor = if (activeOnly) {
                        account.databaseHelper.readableDatabase.rawQuery(
                            SpaceQueries.notebookNotesActiveQuery, arrayOf(
                                spaceId,
                                if (activeOnly) {
                                    "1"
                                } else {
                                    "0"
                                }
                            ))
                    } else {
                        account.databaseHelper.readableDatabase.rawQuery(
                            SpaceQueries.notebookNotesQuery, arrayOf(
                                spaceId
                            ))
                    }
                    // Each row becomes a member through CoSpaceMember.fromCursor, kept in cursor
                    // order.
                    cursor?.run {
                        while (moveToNext()) {
                            members.add(CoSpaceMember.fromCursor(this))
                        }
                    }
                } catch (e: Exception) {
                    // On a query failure this emits an empty list and completes, so a subscriber
                    // sees one item.
                    @Suppress("BlockingMethodInNonBlockingContext")
                    emitter.onNext(Collections.emptyList())
                    emitter.onComplete()
                    return@create
                } finally {
                    // finally still runs on the early return from the catch, so the cursor is
                    // closed on both paths.
                    cursor?.close()
                }

                emitter.onNext(members)
                emitter.onComplete()
            }
        } else {
            Observable.just(Collections.emptyList())
        }
    }

    /**
     * filterState chooses the SQL. activeSpaceNotesQuery takes three arguments (spaceId, then the
     * state flag twice), while spaceNotesQuery takes spaceId and the flag once. filteredState maps
     * true to "1" and false to "0"; for example, (id, false, true) binds [id, "0", "0"].
     */
    private fun listSpaceMembersMatching(spaceId: String?, filteredState: Boolean, filterState: Boolean): Observable<List<CoSpaceMember>> {
        return if (spaceId != null) {
            // Created per subscription to the returned Observable; each resubscribe reads the
            // rows into a new list.
            Observable.create { emitter ->
                val members = mutableListOf<CoSpaceMember>()
                var cursor: Cursor? = null

                try {

                    val sql: String
                    val args: Array<String>
                    if (filterState) {
                        sql = SpaceQueries.activeSpaceNotesQuery
                        args = arrayOf(spaceId, if (filteredState) {
                            "1"
                        } else {
                            "0"
                        }, if (filteredState) {
                            "1"
                        } else {
                            "0"
                        })
                    } else {
                        sql = SpaceQueries.spaceNotesQuery
                        args = arrayOf(spaceId, if (filteredState) {
                            "1"
                        } else {
                            "0"
                        })
                    }
                    // rawQuery binds arguments by position, so each array's order must follow the
                    // placeholder order of the chosen SpaceQueries string.
                    cursor =
                            account.databaseHelper.readableDatabase.rawQuery(sql, args)
                    cursor?.run {
                        while (moveToNext()) {
                            members.add(CoSpaceMember.fromCursor(this))
                        }
                    }
                } catch (e: Exception) {
                    // As in listSpaceMembers, a failure emits only an empty list and completes,
                    // so subscribers get one onNext call for one query.
                    @Suppress("BlockingMethodInNonBlockingContext")
                    emitter.onNext(Collections.emptyList())
                    emitter.onComplete()
                    return@create
                } finally {
                    cursor?.close()
                }

                emitter.onNext(members)
                emitter.onComplete()
            }
        } else {
            Observable.just(Collections.emptyList())
        }
    }

    /**
     * Pairs each active note guid of the space with notes.state_mask through a join on guid. A
     * note with no row in notes does not appear.
     */
    fun listSpaceNoteStates(spaceId: String?): Observable<List<Pair<String, Int>>> {
        // Created per subscription; re-subscribing emits only the rows read by that run.
        return Observable.create { emitter ->
            val ids = mutableListOf<Pair<String, Int>>()
            var cursor: Cursor? = null

            // TextUtils.isEmpty treats null and "" alike, so both skip the query and emit an empty
            // list.
            if (!TextUtils.isEmpty(spaceId)) {
                try {
                    // The inner join keeps only guids present in both co_space_note and notes, and
                    // is_active is fixed to "1".
                    cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space_note.guid, notes.state_mask FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? AND co_space_note.is_active=?;",
                        arrayOf(spaceId, "1")
                    )

                    cursor?.run {
                        val stateMask = "state_mask"
                        while (moveToNext()) {
                            val guid = getString(getColumnIndex("guid"))
                            val stateIndex = getColumnIndex(stateMask)
                            ids.add(Pair(guid, getInt(stateIndex)))
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }
            }

            // Emitted after success, failure or a skipped query alike.
            emitter.onNext(ids)
            emitter.onComplete()
        }
    }

    /**
     * Matches the guid without any space or is_active filter, so a row in any space and in either
     * state counts.
     */
    fun hasNote(noteGuid: String?): Observable<Boolean> {
        return if (noteGuid != null) {
            Observable.create { emitter ->
                var result = false
                var cursor: Cursor? = null

                try {
                    // With a null projection, only the row count is used.
                    cursor = account.notebookProvider.query(contentUri, null, "guid=?", arrayOf(noteGuid), null)
                    result = cursor?.run {
                        count > 0
                    } ?: false
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(result)
                emitter.onComplete()
            }
        } else {
            Observable.just(false)
        }
    }

    /**
     * Emits the stored is_active of the first matching row. -1 stands for a null guid, no matching
     * row, or an is_active column absent from the cursor.
     */
    fun getNoteActiveState(noteGuid: String?): Observable<Int> {
        return if (noteGuid != null) {
            Observable.create { emitter ->
                var state = -1
                var cursor: Cursor? = null

                try {
                    cursor = account.notebookProvider.query(contentUri, arrayOf("space_id", "is_active"), "guid=?", arrayOf(noteGuid), null)
                    cursor?.run {
                        if (moveToNext()) {
                            val active = getColumnIndex("is_active")
                            state = if (active != -1) {
                                getInt(active)
                            } else {
                                -1
                            }
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(state)
                emitter.onComplete()
            }
        } else {
            Observable.just(-1)
        }
    }

    /** The title of a space note, or "" when the note is not found. */
    fun getNoteTitle(noteGuid: String?): Observable<String> =
            VelviTraDao().getShareNoteInfo(noteGuid).map { it.title ?: "" }

    /**
     * Emits outer_user_count plus the number of members of the note's space. It emits -1 for a
     * null guid, no row or a failure.
     */
    fun getTotalUserCount(noteGuid: String?): Observable<Int> {
        return if (noteGuid != null) {
            Observable.create<Int> { emitter ->
                var count = -1
                var cursor: Cursor? = null

                try {
                    // The LEFT JOIN keeps a note whose space has no members, and COUNT(user_id)
                    // skips the NULLs this produces, so such a note yields just outer_user_count.
                    // For outer_user_count 2 and three member rows the result is 5. Grouping by
                    // the filtered guid returns at most one row.
                    cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id WHERE co_space_note.guid=? GROUP BY co_space_note.guid;",
                        arrayOf(noteGuid)
                    )

                    cursor?.run {
                        if (moveToNext()) {
                            val counts = "total_user_count"
                            count = getInt(getColumnIndex(counts))
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(count)
                emitter.onComplete()
            }
        } else {
            Observable.just(-1)
        }
    }

    /**
     * Here the null check sits inside create, so a null guid still subscribes through create and
     * emits ("", "").
     */
    fun getSpaceByNote(noteGuid: String?): Observable<Pair<String, String>> {
        return Observable.create { emitter ->
            var result: Pair<String, String> = Pair("", "")

            if (noteGuid != null) {
                var cursor: Cursor? = null

                try {
                    // Joins the note to its space on space_id; only the first row is read.
                    cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space.guid, co_space.name FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?",
                        arrayOf(noteGuid)
                    )

                    cursor?.run {
                        if (moveToNext()) {
                            val guid = getString(getColumnIndex("guid"))
                            val name = getString(getColumnIndex("name"))
                            result = Pair(guid, name)
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }
            }

            emitter.onNext(result)
            emitter.onComplete()
        }
    }

    /**
     * Emits (space_id, space_notebook_guid) of the first row with that guid. It emits ("", "")
     * when the guid is null, nothing matches or the query fails.
     */
    fun getSpaceIdAndNotebook(noteGuid: String?): Observable<Pair<String, String>> {
        if (noteGuid != null) {
            return Observable.create { emitter ->
                var result = Pair("", "")

                var cursor: Cursor? = null
                try {
                    cursor = account.notebookProvider.query(
                        contentUri,
                        arrayOf(
                            "space_id",
                            "space_notebook_guid"
                        ),
                        "guid=?",
                        arrayOf(noteGuid),
                        null
                    )
                    // The comparison with true is false for a null cursor, and inside the branch
                    // the cursor is smart-cast to non-null.
                    if (cursor?.moveToNext() == true) {
                        result = Pair(
                            cursor.getString(cursor.getColumnIndex("space_id")),
                            cursor.getString(
                                cursor.getColumnIndex("space_notebook_guid")
                            )
                        )
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(result)
                emitter.onComplete()
            }
        } else {
            return Observable.just(Pair("", ""))
        }
    }

    /**
     * Resolves the notebook through co_space_note.space_notebook_guid and emits its (guid, name).
     * It emits ("", "") for a null guid, no match or a failure.
     */
    fun getNotebookForNote(noteGuid: String?): Observable<Pair<String, String>> {
        return Observable.create { emitter ->
            var notebook = Pair("", "")
            
            if (noteGuid != null) {
                var cursor: Cursor? = null
                try {
                    cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space_notebook.guid, co_space_notebook.name FROM co_space_notebook JOIN co_space_note ON co_space_notebook.guid=co_space_note.space_notebook_guid WHERE co_space_note.guid=?;",
                        arrayOf(noteGuid)
                    )

                    cursor?.run {
                        if (moveToNext()) {
                            notebook = Pair(
                                getString(getColumnIndex("guid")),
                                getString(getColumnIndex("name"))
                            )
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }
            }

            emitter.onNext(notebook)
            emitter.onComplete()
        }
    }

    /**
     * The default userId is taken from account.userId at each call. The query finds that user's
     * member row in the space holding the note, and the first row gives (role, space_id).
     */
    fun getRoleAndSpace(noteGuid: String?, userId: String? = account.userId.toString()): Observable<Pair<Int, String>> {
        // Created per subscription: a run that finds no row emits role 0.
        return if (noteGuid != null) {
            Observable.create { emitter ->
                var role = Pair(0, "")
                var cursor: Cursor? = null
                try {
                    cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space_member.role, co_space_member.space_id FROM co_space_member JOIN co_space ON co_space_member.space_id=co_space.guid JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space_member.user_id=?;",
                        arrayOf(noteGuid, userId)
                    )

                    cursor?.run {
                        if (moveToNext()) {
                            role = Pair(getInt(getColumnIndex("role")), getString(getColumnIndex(
                                "space_id")))
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(role)
                emitter.onComplete()
            }
        } else {
            Observable.just(Pair(0, ""))
        }
    }

    /**
     * Role of the given note for the account's own user, or 0 when the note or the membership is
     * not found.
     */
    fun getRoleByNote(noteGuid: String?): Observable<Int> {
        return getRoleAndSpace(noteGuid).map(FirstElementAsInt)
    }

    /**
     * True only when the owner_user_id of the note's space equals the account id as text; a null
     * guid gives false.
     */
    override fun isOwner(noteGuid: String?): Observable<Boolean> {
        return if (noteGuid != null) {
            Observable.create { emitter ->

                var owner: String? = null
                var cursor: Cursor? = null
                try {
                    cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space.owner_user_id FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?;",
                        arrayOf(noteGuid)
                    )

                    cursor?.run {
                        // Every row is walked, and owner keeps the last row's value.
                        while (moveToNext()) {
                            owner = getString(getColumnIndex("owner_user_id"))
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                // TextUtils.equals accepts null, so with no row owner stays null and the result is
                // false.
                emitter.onNext(TextUtils.equals(owner, account.info().accountId.toString()))
                emitter.onComplete()
            }
        } else {
            Observable.just(false)
        }
    }

    /**
     * The first row with that guid decides, and its is_active int goes through
     * CursorUtils.intToBoolean. No row, a null guid or a failure gives false.
     */
    fun isNoteActive(noteGuid: String?): Observable<Boolean> {
        return if (noteGuid != null) {
            Observable.create { emitter ->
                var active = false

                var cursor: Cursor? = null
                try {
                    cursor = account.notebookProvider.query(
                        contentUri,
                        null,
                        "guid=?",
                        arrayOf(noteGuid),
                        null
                    )
                    if (cursor?.moveToNext() == true) {
                        val i = cursor.getInt(cursor.getColumnIndex("is_active"))
                        active = CursorUtils.intToBoolean(i)
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(active)
                emitter.onComplete()
            }
        } else {
            Observable.just(false)
        }
    }

    /**
     * Space id of the first row with the guid; "" when the guid is null, nothing matches or the
     * query fails.
     */
    fun getSpaceIdByNote(noteGuid: String?): Observable<String> {
        return if (noteGuid != null) {
            Observable.create { emitter ->
                var spaceId = ""

                var cursor: Cursor? = null
                try {
                    cursor = account.notebookProvider.query(
                        contentUri,
                        arrayOf("space_id"),
                        "guid=?",
                        arrayOf(noteGuid),
                        null
                    )
                    if (cursor?.moveToNext() == true) {
                        val i = cursor.getColumnIndex("space_id")
                        spaceId = cursor.getString(i)
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }

                emitter.onNext(spaceId)
                emitter.onComplete()
            }
        } else {
            Observable.just("")
        }
    }

    /**
     * Substring search on notes.title among the active notes of one space. The keyword is wrapped
     * in % for LIKE and bound as an argument. A null space id or keyword gives an empty list
     * without a query.
     */
    fun searchActiveNotesInSpace(spaceId: String?, keyword: String?): Observable<List<NoteSearchInfo>> {
        return if (spaceId != null && keyword != null) {
            // Created per subscription, so a resubscribe returns each search hit once.
            Observable.create { emitter ->
                val notes = mutableListOf<NoteSearchInfo>()

                var cursor: Cursor? = null
                try {

                    // Arguments follow the placeholder order: pattern, active flag "1", then space
                    // id.
                    cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_id=?;",
                        arrayOf("%$keyword%", "1", spaceId)
                    )
                    cursor?.run {
                        while (moveToNext()) {
                            val guid = getString(getColumnIndex("guid"))
                            val title = getString(getColumnIndex("title"))
                            notes.add(NoteSearchInfo(guid, title))
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }
                emitter.onNext(notes)
                emitter.onComplete()
            }
        } else {
            return Observable.just(Collections.emptyList())
        }
    }

    /**
     * Same search as searchActiveNotesInSpace, but scoped by co_space_note.space_notebook_guid.
     * Each hit is built as a NoteSearchInfo.
     */
    fun searchActiveNotesByNotebook(notebookGuid: String?, keyword: String?): Observable<List<SearchResultItem>> {
        return if (notebookGuid != null && keyword != null) {
            // Created per subscription, so a resubscribe returns each search hit once.
            Observable.create { emitter ->
                val notes = mutableListOf<SearchResultItem>()

                var cursor: Cursor? = null
                try {
                    cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_notebook_guid=?;",
                        arrayOf("%$keyword%", "1", notebookGuid)
                    )
                    cursor?.run {
                        while (moveToNext()) {
                            val guid = getString(getColumnIndex("guid"))
                            val title = getString(getColumnIndex("title"))
                            notes.add(
                                NoteSearchInfo(
                                    guid,
                                    title
                                )
                            )
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }
                // Emitted after success or failure alike, so a failed query gives the hits read
                // before it.
                emitter.onNext(notes)
                emitter.onComplete()
            }
        } else {
            return Observable.just(Collections.emptyList<SearchResultItem>())
        }
    }
}
