/*
 * Reads and updates the stored co-spaces and their notebooks, notes and members, mostly by
 * wrapping each lookup in an RxJava Observable whose query runs again on every subscription, on
 * the subscribing thread. Most single-value lookups catch query failures and emit a fallback such
 * as false, -1, "" or a partial list; listVelviTraSummaries and the lambda-based lookups let
 * failures reach onError. Trashing, restoring and deleting a space chain the parent step and the
 * child repositories with concatWith, so each step starts only after the previous one completes,
 * and an error stops the rest.
 */
package app.db.repo

import android.content.ContentValues
import android.content.SharedPreferences
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import app.common.util.logging.tagFor
import app.velvitra.model.VelviTra
import app.velvitra.model.ShareNoteInfo
import app.space.query.SpaceQueries
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.UsnStore
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.cooperation.model.CoSpaceInfo
import com.evernote.ui.cooperation.model.CoSpaceSummary
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import org.jetbrains.anko.AnkoLogger

/**
 * A repository over the co-space content uri; the AnkoLogger interface is what requires the
 * loggerTag override.
 */
class VelviTraDao : BaseRepository<VelviTra>(NoteProviderUris.Cospaces.cospaces), AnkoLogger {

	override val loggerTag: String
		get() = tagFor(this)

	/**
	 * Selection with a single placeholder that matches a row by guid; several queries below repeat
	 * the same text inline rather than reading this property.
	 */
	override val keyClause: String
		get() = "guid=?"

	/**
	 * Stamps update_time with the current wall-clock milliseconds on every ContentValues passed
	 * through this hook, so such a write always replaces the stored time.
	 */
	override fun onPrepareValues(values: ContentValues) {
		values.put("update_time", System.currentTimeMillis())
	}

	/**
	 * The same guid column serves as the key that the cascading methods below pass to
	 * setActiveByKey.
	 */
	override val parentKeyColumn: String
		get() = "guid"

	/** The reminder display setting of a space notebook, kept in the account's preferences. */
	fun forNotebook(notebookGuid: String?): NotebookSetting =
			NotebookSetting(account.info().getPreferences(), "co_space_notebook_reminders_$notebookGuid")

	/** One stored boolean; [getOrDefault] gives the caller's default while it is unset. */
	class NotebookSetting(private val prefs: SharedPreferences?, private val key: String) {
		// Falls back to the default both when there are no preferences and when the key is unset.
		// The key is built by string template, so a null notebook guid yields a key ending in
		// "null", and every null-guid call shares it.
		fun getOrDefault(default: Boolean): Boolean = prefs?.getBoolean(key, default) ?: default
	}

	fun loadCoSpaces(): Observable<List<VelviTra>> {
		// One loader instance is created per call and is shared by every subscription to the
		// returned observable.
		val loader = ActiveMemberLoader(this, false)
		return Observable.create<List<VelviTra>>(loader)
	}

	fun loadActiveCoSpaces(): Observable<List<VelviTra>> {
		// Differs from loadCoSpaces only in passing true to the loader.
		val loader = ActiveMemberLoader(this, true)
		return Observable.create<List<VelviTra>>(loader)
	}

	/**
	 * A null guid short-circuits to false without touching the database.
	 */
	override fun isOwner(guid: String?): Observable<Boolean> {
		if (guid != null) {

			val co_space_owner_user_id = "owner_user_id"

			// owner_user_id is created per subscription, so a second subscription starts from null.
			val observable = Observable.create<Boolean>(object : ObservableOnSubscribe<Boolean> {
				override fun subscribe(e: ObservableEmitter<Boolean>) {
					var owner_user_id: String? = null
					var cursor: Cursor? = null

					try {
						// Only owner_user_id is projected, and at most the first matching row is
						// read.
						cursor = account.notebookProvider.query(contentUri, arrayOf(co_space_owner_user_id), "guid=?", arrayOf(guid), null)

						if (cursor != null && cursor.moveToNext()) {
							owner_user_id = cursor.getString(cursor.getColumnIndex(co_space_owner_user_id))
						}

					} catch (ex: Exception) {
					} finally {
						if (cursor != null) {
							cursor.close()
						}
					}

					// A missing row or a failed query leaves owner_user_id null, and
					// TextUtils.equals(null, id) is false. Example: a stored "42" with account id
					// 42 gives "42" == "42", so true.
					val flag = TextUtils.equals(owner_user_id, account.info().getAccountId().toString())
					e.onNext(flag)
					e.onComplete()
				}
			})
			return observable
		}
		return Observable.just(false)
	}

	override fun isValid(model: VelviTra): Observable<Boolean> {
		// Deletes the child rows keyed by this space's guid: notebooks first, then notes, then
		// members, each deletion subscribed only after the previous one completes. The space row
		// itself is not touched here.
		return SpaceNotebookDao().deleteByKey(model.getGuid()).concatWith(VelviTraNoteRepository().deleteByKey(model.getGuid())).concatWith(SpaceMemberRepository().deleteByKey(model.getGuid()))
	}


	/**
	 * Deletes this item together with its child items.
	 */
	fun moveToTrash(record: VelviTra): Observable<Boolean> {
		// The base deletion of the space row runs first; validate(record) is subscribed only after
		// it completes.
		return super.deleteItem(record).concatWith(validate(record))
	}


	/**
	 * Move the co-space and child items to trash by its Id.
	 */
	fun moveToTrashBySpaceId(spaceId: String?): Observable<Boolean> {
		val notebookDao = SpaceNotebookDao()
		val memberRepository = SpaceMemberRepository()
		val noteRepository = VelviTraNoteRepository()
		// Order: the space row, then its notebooks, then deleteOtherMembers, then its notes. Each
		// child repository reports its own parent key column, so the same spaceId is matched
		// against that repository's column.
		return setActiveByKey(spaceId, parentKeyColumn).concatWith(notebookDao.setActiveByKey(spaceId, notebookDao.parentKeyColumn)).concatWith(memberRepository.deleteOtherMembers(spaceId)).concatWith(noteRepository.setActiveByKey(spaceId, noteRepository.parentKeyColumn))
	}

	/**
	 * Restore the co-space and child items by its Id.
	 */
	override fun setActiveByGuid(spaceId: String?): Observable<Boolean> {
		val notebookDao = SpaceNotebookDao()
		val memberRepository = SpaceMemberRepository()
		val noteRepository = VelviTraNoteRepository()
		// Restores the space row first and then its notebooks, members and notes, in that order.
		return super.setActiveByGuid(spaceId).concatWith(notebookDao.setActiveByGuid(spaceId)).concatWith(memberRepository.setActiveByGuid(spaceId)).concatWith(noteRepository.setActiveByGuid(spaceId))
	}

	override fun deleteItem(record: VelviTra?): Observable<Boolean> {
		// Same chain as moveToTrash, exposed through the base-class override.
		return super.deleteItem(record).concatWith(validate(record))
	}

	/**
	 * Counts the active co-spaces owned by the current user that have more than one active member.
	 */
	fun countSpacesSharedWithOthers(): Observable<Int> {

		val observable = Observable.create<Int>(object : ObservableOnSubscribe<Int> {
			override fun subscribe(e: ObservableEmitter<Int>) {
				var cursor: Cursor? = null
				val list = ArrayList<Int>()

				try {
					val db = account.databaseHelper.readableDatabase
					val id = account.info().getAccountId().toString()
					// The inner join keeps only active member rows, and GROUP BY yields one count
					// per owned, active space. Spaces with no active member produce no row at all.
					cursor = db.rawQuery("SELECT COUNT(co_space.guid) AS shared_space_count FROM co_space JOIN co_space_member ON co_space.guid=co_space_member.space_id AND co_space_member.is_active=1 WHERE co_space.owner_user_id=? AND co_space.is_active=1 GROUP BY co_space.guid;", arrayOf(id))

					if (cursor != null) {
						// A failure stops this loop, and the count is then taken over the rows
						// read so far.
						while (cursor!!.moveToNext()) {
							list.add(cursor!!.getInt(cursor!!.getColumnIndex("shared_space_count")))
						}
					}
				} catch (e: Exception) {
				} finally {
					cursor?.close()
				}

				// Example: space A with 3 active members and B with 1 gives [3, 1]; only 3 passes
				// the filter, so 1 is emitted.
				e.onNext(list.filter { it -> it > 1 }.size)
				e.onComplete()

			}
		})
		return observable
	}

	/**
	 * Emits the stored space with this guid; completes without an item when there is none.
	 */
	fun getSpace(spaceGuid: String?): Observable<VelviTra> {
		// An exception thrown inside this lambda is routed to onError by Observable.create. A null
		// cursor emits nothing and just completes.
		return Observable.create<VelviTra> { e ->
			account.notebookProvider.query(contentUri, null, "guid=?", arrayOf(spaceGuid), null)?.use {
				if (it.moveToNext()) e.onNext(VelviTra.fromCursor(it))
			}
			e.onComplete()
		}
	}

	fun getJoinPermission(spaceGuid: String?): Observable<Int> {
		if (spaceGuid != null) {
			// The -1 default is set per subscription. It is emitted when the guid has no row or
			// when the query throws.
			val observable = Observable.create<Int>(object : ObservableOnSubscribe<Int> {
				override fun subscribe(e: ObservableEmitter<Int>) {
					var joinPermission = -1
					var cursor: Cursor? = null
					val selection = "guid=?"
					val join_permission = "join_permission"

					try {
						cursor = account.notebookProvider.query(contentUri, arrayOf(join_permission), selection, arrayOf(spaceGuid), null)

						if (cursor != null && cursor.moveToNext()) {
							joinPermission = cursor.getInt(cursor.getColumnIndex(join_permission))
						}

					} catch (ex: Exception) {

					} finally {
						cursor?.close()
					}

					e.onNext(joinPermission)
					e.onComplete()
				}
			})
			return observable
		}
		return Observable.just(-1)
	}

	fun getActiveState(spaceGuid: String?): Observable<Int> {
		if (spaceGuid != null) {
			val observable = Observable.create<Int>(object : ObservableOnSubscribe<Int> {
				override fun subscribe(e: ObservableEmitter<Int>) {
					// -1 is emitted for a null guid, a missing row or a failed query, so
					// spaceExists reports false in all three cases.
					var active = -1
					var cursor: Cursor? = null
					val selection = "guid=?"
					val is_active = "is_active"

					try {
						cursor = account.notebookProvider.query(contentUri, arrayOf(is_active), selection, arrayOf(spaceGuid), null)

						if (cursor != null && cursor.moveToNext()) {
							active = cursor.getInt(cursor.getColumnIndex(is_active))
						}

					} catch (ex: Exception) {

					} finally {
						cursor?.close()
					}

					e.onNext(active)
					e.onComplete()
				}
			})
			return observable
		}
		return Observable.just<Int>(-1)
	}

	/** Whether the space has a row here (see getActiveState). */
	fun spaceExists(spaceGuid: String?): Observable<Boolean> = getActiveState(spaceGuid).map { it != -1 }

	/** The number of spaces stored for the account. */
	fun getVelviTraCount(): Observable<Int> = listAllSpaceGuids().map { it.size }

	fun getShardIdByGuid(spaceGuid: String?): Observable<String> {
		if (spaceGuid != null) {
			val observable = Observable.create<String>(object : ObservableOnSubscribe<String> {
				override fun subscribe(e: ObservableEmitter<String>) {
					// "" is the result for a null guid, a missing row or a failure; callers cannot
					// tell these apart.
					var shardId = ""
					var cursor: Cursor? = null
					try {
						cursor = account.notebookProvider.query(contentUri, arrayOf("shardId"), "guid=?", arrayOf(spaceGuid), null)
						if (cursor != null && cursor.moveToNext()) {
							// Index 0 is valid because the projection holds only shardId.
							shardId = cursor.getString(0)
						}
					} catch (ex: Exception) {
					} finally {
						cursor?.close()
					}
					e.onNext(shardId)
					e.onComplete()
				}
			})
			return observable
		}
		return Observable.just<String>("")
	}

	/** Emits whether a space with exactly this name is already stored. */
	fun isSpaceTitleTaken(title: String): Observable<Boolean> = Observable.fromCallable {
		// A null cursor counts as not taken; the cursor is closed by use before the Boolean is
		// returned.
		account.notebookProvider.query(contentUri, arrayOf("guid"), "name=?", arrayOf(title), null)?.use { it.count > 0 } ?: false
	}

	fun getSpaceNameByGuid(spaceGuid: String?): Observable<String> {
		if (spaceGuid != null) {

			val observable = Observable.create<String>(object : ObservableOnSubscribe<String> {
				override fun subscribe(e: ObservableEmitter<String>) {
					// Stays "" when no row matches or the query throws.
					var spaceName = ""
					var c: Cursor? = null
					try {
						c = account.notebookProvider.query(contentUri, arrayOf("name"), "guid=?", arrayOf(spaceGuid), null)
						if (c != null && c.moveToNext()) {
							spaceName = c.getString(c.getColumnIndex("name"))
						}
					} catch (ex: Exception) {
					} finally {
						if (c != null) {
							c.close()
						}
					}

					e.onNext(spaceName)
					e.onComplete()
				}
			})
			return observable
		}
		return Observable.just<String>("")
	}

	/**
	 * getVelviTraCount takes this list's size, so a failed query there counts only the guids read
	 * before the failure, possibly 0.
	 */
	fun listAllSpaceGuids(): Observable<List<String>> {
		val observable = Observable.create<List<String>>(object : ObservableOnSubscribe<List<String>> {
			override fun subscribe(e: ObservableEmitter<List<String>>) {

				val list = ArrayList<String>()
				var cursor: Cursor? = null

				try {
					// No selection, so inactive spaces are listed as well.
					cursor = account.notebookProvider.query(contentUri, arrayOf("guid"), null, null, null)

					if (cursor != null) {
						while (cursor.moveToNext()) {
							list.add(cursor.getString(cursor.getColumnIndex("guid")))
						}
					}
				} catch (ex: Exception) {
				} finally {
					if (cursor != null) {
						cursor.close()
					}
				}

				e.onNext(list)
				e.onComplete()

			}
		})
		return observable
	}

	/**
	 * Lists summaries of the co-spaces in the trash (is_active=0), each with its note count.
	 */
	fun listVelviTraSummaries(): Observable<List<CoSpaceSummary>> {
		val observable = Observable.create<List<CoSpaceSummary>>(object : ObservableOnSubscribe<List<CoSpaceSummary>> {
			override fun subscribe(e: ObservableEmitter<List<CoSpaceSummary>>) {
				val list = ArrayList<CoSpaceSummary>()
				val spaceNoteCountMap = HashMap<String, Int>()
				var cursor: Cursor? = null
				var cspc: Cursor? = null
				try {
					// Counts each space's distinct notes that also exist in notes, without regard
					// to is_active on co_space_note. Spaces with no such note get no map entry.
					val sql = "SELECT co_space_note.space_id, COUNT(DISTINCT co_space_note.guid) AS note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid GROUP BY co_space_note.space_id;"
					val database = account.databaseHelper.readableDatabase
					cursor = database.rawQuery(sql, null)
					if (cursor != null) {
						while (cursor.moveToNext()) {
							val velvitraId = cursor.getString(cursor.getColumnIndex("space_id"))
							val noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
							spaceNoteCountMap[velvitraId] = noteCount
						}
					}

					val dbr = account.databaseHelper.readableDatabase
					// The LEFT JOIN keeps trashed spaces that have no notebooks, for which
					// COUNT(DISTINCT …) gives 0.
					cspc = dbr.rawQuery("SELECT co_space.guid, co_space.name, co_space.owner_user_id, co_space.update_time, co_space.create_time, COUNT(DISTINCT co_space_notebook.guid) AS notebook_count FROM co_space LEFT JOIN co_space_notebook ON co_space.guid=co_space_notebook.space_id WHERE co_space.is_active=0 GROUP BY co_space.guid;", null)
					if (cspc != null) {
						while (cspc.moveToNext()) {
							val info = summaryFromCursor(this@VelviTraDao, cspc)
							val count = spaceNoteCountMap[info.guid]
							// Spaces missing from the note-count map get 0.
							info.note_count = count ?: 0
							list.add(info)
						}
					}
				} catch (ex: Exception) {
					// The return skips onNext and onComplete; finally still closes both cursors.
					e.onError(ex)
					return
				} finally {
					cursor?.close()
					cspc?.close()
				}

				e.onNext(list)
				e.onComplete()
			}
		})
		return observable
	}

	/**
	 * Lists info of the active co-spaces (is_active=1) of the account.
	 */
	fun listVelviTraInfo(): Observable<List<CoSpaceInfo>> {
		val observable = Observable.create<List<CoSpaceInfo>>(object : ObservableOnSubscribe<List<CoSpaceInfo>> {
			override fun subscribe(e: ObservableEmitter<List<CoSpaceInfo>>) {
				val list = ArrayList<CoSpaceInfo>()
				var cspc: Cursor? = null
				var noteCount: Cursor? = null
				var userCount: Cursor? = null
				var ownerCursor: Cursor? = null
				var updateCursor: Cursor? = null
				try {
					val startTime = System.currentTimeMillis()
					val dbr = account.databaseHelper.readableDatabase
					// The main query filters on is_active=1 for both the space and its note links
					// and aliases columns to the names infoFromCursor reads. Its note_count is
					// kept, but the per-row queries below replace notebook_count, user_count and
					// the two user names.
					cspc = dbr.rawQuery("SELECT co_space.guid, co_space.name, co_space.join_permission, co_space.create_time, co_space.update_time, co_space.owner_user_id, co_space.update_user_id, co_space.owner_user_name AS owner_user_name, co_space.update_user_name AS update_user_name, co_space.notebook_count AS notebook_count, co_space.member_count AS space_user_count, COUNT(DISTINCT co_space_note.guid) AS note_count FROM co_space LEFT JOIN (co_space_note JOIN notes ON co_space_note.guid=notes.guid) ON co_space.guid=co_space_note.space_id AND co_space_note.is_active=1 WHERE co_space.is_active=1 GROUP BY co_space.guid;", null)

					val startTag = tagFor(this@VelviTraDao)
					if (Log.isLoggable(startTag, Log.INFO)) {
						// Logs the milliseconds spent on the main query, only when INFO is
						// loggable for this tag.
						Log.i(startTag, "listVelviTraInfo 1 - " + (System.currentTimeMillis() - startTime))
					}

					if (cspc != null) {
						while (cspc.moveToNext()) {
							// The info is added to the list before the per-row lookups run, so if
							// one of them throws, that item stays in the emitted list with only
							// the main-query values.
							val info = infoFromCursor(this@VelviTraDao, cspc)

							list.add(info)

							val dbnc = account.databaseHelper.readableDatabase
							// Each space costs four further queries; every one of them reads only
							// the first column of the first row.
							noteCount = dbnc.rawQuery(SpaceQueries.countNotebooksSql(info.guid!!), null)
							if (noteCount != null) {
								noteCount.moveToFirst()
								info.notebook_count = if (noteCount.count > 0) noteCount.getInt(0) else 0 // the first column is count
							}

							val dbuc = account.databaseHelper.readableDatabase
							userCount = dbuc.rawQuery(SpaceQueries.countMembersSql(info.guid!!), null)
							if (userCount != null) {
								userCount.moveToFirst()
								info.user_count = if (userCount.count > 0) userCount.getInt(0) else 0 // the first column is count
							}

							val dboc = account.databaseHelper.readableDatabase
							ownerCursor = dboc.rawQuery(SpaceQueries.userNameForId(info.create_user), null)
							if (ownerCursor != null) {
								ownerCursor.moveToFirst()
								// An unknown user id gives "" rather than keeping the main query's
								// value.
								info.ownerName = if (ownerCursor.count > 0) ownerCursor.getString(0) else ""
							}

							val dbuuc = account.databaseHelper.readableDatabase
							updateCursor = dbuuc.rawQuery(SpaceQueries.userNameById(info.update_user), null)
							if (updateCursor != null) {
								updateCursor.moveToFirst()
								info.updateUserName = if (updateCursor.count > 0) updateCursor.getString(0) else ""
							}

							noteCount?.close()
							userCount?.close()
							ownerCursor?.close()
							updateCursor?.close()

						}

						val endTag = tagFor(this@VelviTraDao)
						if (Log.isLoggable(endTag, Log.INFO)) {
							Log.i(endTag, "listVelviTraInfo 2 - " + (System.currentTimeMillis() - startTime))
						}
					}

				} catch (ex: Exception) {
					val errorTag = tagFor(this@VelviTraDao)
					if (Log.isLoggable(errorTag, Log.INFO)) {
						Log.i(errorTag, ex.toString())
					}
				} finally {
					cspc?.close()
					// Only the cursors from the last loop pass are still referenced here. Those
					// opened on earlier passes were closed at the end of their pass.
					noteCount?.close()
					ownerCursor?.close()
					updateCursor?.close()
					userCount?.close()
				}
				e.onNext(list)
				e.onComplete()
			}
		})
		return observable
	}

	fun getNoteSpaceShardId(spaceGuid: String?): String? {

		val shard_id = "shardId"
		var shardId: String? = null

		try {
			val db = account.databaseHelper.readableDatabase
			// Synchronous counterpart of getShardIdByNoteGuid, using the same join. It returns
			// null for a missing row, a null cursor or a failure, and logs the failure when ERROR
			// is loggable.
			val cursor = db.rawQuery("SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;", arrayOf(spaceGuid)) ?: return shardId
			cursor.use {
				shardId = if (it.moveToNext()) {
					it.getString(it.getColumnIndex(shard_id))
				} else {
					null
				}
			}

		} catch (e: Exception) {
			val tag = tagFor(this)
			if (Log.isLoggable(tag, Log.ERROR)) {
				Log.e(tag, e.toString())
			}
		}

		return shardId
	}


	fun getShardIdByNoteGuid(noteGuid: String?): Observable<String> {
		if (noteGuid != null) {
			val observable = Observable.create<String>(object : ObservableOnSubscribe<String> {
				override fun subscribe(e: ObservableEmitter<String>) {
					val shard_id = "shardId"
					// "" is emitted when the note has no co-space link or the query throws.
					var shardId: String = ""
					val sql = "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;"

					var cursor: Cursor? = null
					try {
						val db = account.databaseHelper.readableDatabase
						cursor = db.rawQuery(sql, arrayOf(noteGuid))
						if (cursor != null && cursor.moveToNext()) {
							shardId = cursor.getString(cursor.getColumnIndex(shard_id))
						}
					} catch (ex: Exception) {

					} finally {
						cursor?.close()
					}

					e.onNext(shardId)
					e.onComplete()
				}
			})
			return observable
		}
		return Observable.just<String>("")
	}

	/**
	 * Gets the share info of a co-space note by its note guid.
	 */
	fun getShareNoteInfo(noteGuid: String?): Observable<ShareNoteInfo> {
		// This default is created once per call and is shared by every subscription. A found row
		// replaces it with a new instance, and the lookup needs a matching row in co_space,
		// co_space_note and notes.
		var shareNoteInfo = ShareNoteInfo()
		if (noteGuid != null) {
			val observable = Observable.create<ShareNoteInfo>(object : ObservableOnSubscribe<ShareNoteInfo> {
				override fun subscribe(e: ObservableEmitter<ShareNoteInfo>) {
					val shard_id = "shardId"
					var cursor: Cursor? = null
					try {
						val sql = "SELECT co_space.shardId, co_space.owner_user_id, notes.title AS note_title, notes.guid AS note_guid FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.guid=?;"
						val db = account.databaseHelper.readableDatabase
						cursor = db.rawQuery(sql, arrayOf(noteGuid))
						if (cursor != null && cursor.moveToNext()) {
							val tmp = ShareNoteInfo()
							tmp.guid = cursor.getString(cursor.getColumnIndex("note_guid"))
							tmp.ownerUserId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
							tmp.shardId = cursor.getString(cursor.getColumnIndex(shard_id))
							tmp.title = cursor.getString(cursor.getColumnIndex("note_title"))
							shareNoteInfo = tmp
						}
					} catch (ex: Exception) {
					} finally {
						cursor?.close()
					}
					e.onNext(shareNoteInfo)
					e.onComplete()
				}
			})

			return observable
		}
		return Observable.just<ShareNoteInfo>(shareNoteInfo)
	}

	/**
	 * Checks whether a co-space with the given non-empty name exists.
	 */
	fun hasNoteWithSpaceName(spaceName: String): Observable<Boolean> {
		return Observable.create<Boolean> { emitter ->
			try {
				var hasNoteWithSpaceName = false

				// An exact, case-sensitive match on name; any failure goes to onError.
				val c = account.notebookProvider.query(contentUri, arrayOf("name"), "name=?", arrayOf(spaceName), null)
				c?.use {
					if (it.moveToNext()) {
						// Only the first matching row is checked. A stored null or empty name
						// counts as no match.
						hasNoteWithSpaceName = !it.getString(it.getColumnIndex("name")).isNullOrEmpty()
					}
				}

				emitter.onNext(hasNoteWithSpaceName)
				emitter.onComplete()
			} catch (ex: Throwable) {
				emitter.onError(ex)
			}
		}
	}

	/**
	 * Emits the guid of the notebook that holds the co-space notes, or "" when none is stored.
	 */
	fun findVelviTraNotebookGuid(): Observable<String> {
		return Observable.create<String> { e ->
			var guid = ""
			// Takes the notebook of any one co-space note, as LIMIT 1 without ORDER BY does not
			// pick a particular row. A null column or no row leaves "".
			account.databaseHelper.readableDatabase.rawQuery("SELECT notes.notebook_guid FROM notes JOIN co_space_note ON notes.guid=co_space_note.guid LIMIT 1;", null)?.use {
				if (it.moveToNext()) guid = it.getString(0) ?: ""
			}
			e.onNext(guid)
			e.onComplete()
		}
	}

	/**
	 * The result is true only when the stored USN was lowered and a sync restart was requested.
	 */
	fun upgradeNotebookUsn(maxUsn: Int?): Observable<Boolean> {
		if (maxUsn != null) {
			val localMaxUsn = maxUsn
			val localUsn = UsnStore.getUsn(account)
			val result: Observable<Boolean>
			// A null maxUsn, a negative one, or a local USN below it emits false without querying.
			if (localMaxUsn < 0 || localUsn < localMaxUsn) {
				result = Observable.just(false)
			} else {

				result = findVelviTraNotebookGuid().flatMap(object : Function<String, Observable<Boolean>> {
					override fun apply(velviTraNotebookGuid: String): Observable<Boolean> {
						val maxNotebookUsn: Int = localMaxUsn
						// The lowering happens only when no co-space note exists and the local USN
						// is still above maxUsn. Example: max 100 and local 150 with no notes sets
						// the USN to 100 and emits true. With local 100 the first check passes,
						// but this one fails, so false is emitted.
						if (TextUtils.isEmpty(velviTraNotebookGuid) && UsnStore.getUsn(account) > maxNotebookUsn) {
							UsnStore.setUsn(account, maxNotebookUsn)
							//Start a new sync
							SyncService.restartSync(Evernote.getAppContext(), null, "Upgrade USN and restartSync")
							return Observable.just(true)
						}
						return Observable.just(false)
					}

				}, false, Integer.MAX_VALUE)
			}

			return result
		}
		return Observable.just(false)
	}

	companion object {

		/**
		 * Every column named here must be in the cursor's projection; listVelviTraInfo's query
		 * supplies them under these aliases.
		 */
		fun infoFromCursor(dao: VelviTraDao, cursor: Cursor): CoSpaceInfo {
			val info = CoSpaceInfo()
			info.guid = cursor.getString(cursor.getColumnIndex("guid"))
			info.name = cursor.getString(cursor.getColumnIndex("name"))
			info.ownerName = cursor.getString(cursor.getColumnIndex("owner_user_name"))
			info.create_time = cursor.getLong(cursor.getColumnIndex("create_time"))
			info.update_time = cursor.getLong(cursor.getColumnIndex("update_time"))
			info.updateUserName = cursor.getString(cursor.getColumnIndex("update_user_name"))
			info.note_count = cursor.getInt(cursor.getColumnIndex("note_count"))
			// owner_user_id is read twice: as an int for create_user, and as a string for the
			// ownership check below.
			info.create_user = cursor.getInt(cursor.getColumnIndex("owner_user_id"))
			info.update_user = cursor.getInt(cursor.getColumnIndex("update_user_id"))
			info.isOwner = TextUtils.equals(cursor.getString(cursor.getColumnIndex("owner_user_id")), dao.account.getUserId().toString())
			return info
		}

		fun summaryFromCursor(dao: VelviTraDao, cursor: Cursor): CoSpaceSummary {
			// Builds a CoSpaceInfo typed as a summary. note_count is left for the caller to fill,
			// as listVelviTraSummaries does.
			val summary: CoSpaceSummary = CoSpaceInfo()
			summary.guid = cursor.getString(cursor.getColumnIndex("guid"))
			summary.name = cursor.getString(cursor.getColumnIndex("name"))
			summary.update_time = cursor.getLong(cursor.getColumnIndex("update_time"))
			summary.create_time = cursor.getLong(cursor.getColumnIndex("create_time"))
			summary.notebook_count = cursor.getInt(cursor.getColumnIndex("notebook_count"))
			// Ownership compares the stored id as text with account.getUserId(); a null column
			// compares unequal.
			summary.isOwner = TextUtils.equals(cursor.getString(cursor.getColumnIndex("owner_user_id")), dao.account.getUserId().toString())
			return summary
		}
	}
}
