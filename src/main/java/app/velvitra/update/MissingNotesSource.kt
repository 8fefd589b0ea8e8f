/*
 * Finds co-space notes that are shared into spaces the current user does not own and have no
 * matching local note row, then emits them as a Single. The query left-joins notes on guid, so a
 * null note_id marks a note with no local copy. Each such row becomes a note built from its guid
 * and space id and is appended to the list passed in. Query errors are logged and swallowed, so
 * the emitter still succeeds with whatever was collected, which may be an empty list.
 */
package app.velvitra.update

import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import app.velvitra.model.VelviTraNote
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.ArrayList

internal class MissingNotesSource internal constructor(
    private val manager: VelviTraSyncManager,
    private val notes: ArrayList<VelviTraNote>) : SingleOnSubscribe<List<VelviTraNote>> {
    override fun subscribe(emitter: SingleEmitter<List<VelviTraNote>>) {
        var cr: Cursor? = null

        try {
            val account = this.manager.account
            val db = account.database.readableDatabase
            // The current user id is the only bound argument, which keeps only rows from spaces
            // owned by someone else.
            cr = db.rawQuery(
                "SELECT co_space_note.guid AS space_share_note_id , co_space_note.space_id AS space_share_note_space_id , notes.guid AS note_id, notes.usn FROM co_space_note LEFT JOIN notes ON co_space_note.guid=notes.guid JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space.owner_user_id!=?;",
                arrayOf(this.manager.account.userId.toString())
            )
            if (cr != null) {
                val tag = this.manager.loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "${this.manager.logTag}:: fetchMissingVelviTraNotes size ${cr.count}.")
                }

                while (cr.moveToNext()) {
                    val velviTraNoteId = cr.getString(cr.getColumnIndex("space_share_note_id"))
                    val velviTraNoteNoteId = cr.getString(cr.getColumnIndex("note_id"))
                    // Example: a row with space_share_note_id set and note_id null is kept, while
                    // a row with both set is skipped.
                    if (!TextUtils.isEmpty(velviTraNoteId) && TextUtils.isEmpty(velviTraNoteNoteId)) {
                        this.notes.add(
                            VelviTraNote(
                                velviTraNoteId,
                                cr.getString(cr.getColumnIndex("space_share_note_space_id"))
                            )
                        )
                    }
                }
            }
        } catch (exc: Exception) {
            val tag = this.manager.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "${this.manager.logTag}:: fetchNoteGuidMissingDownload got an exception: $exc.")
            }
        } finally {
            cr?.close()
        }
        emitter.onSuccess(this.notes)
    }
}
