/*
 * Reads the notes of one space straight from the database with a raw SQL join and emits them as
 * one list. Rows are grouped by note guid, and each note's member count is outer_user_count plus
 * the number of matching co_space_member rows. Notes are appended to the list the caller passed
 * in, and that same list is emitted.
 */
package app.db.repo

import android.database.Cursor
import app.market.CursorUtils
import app.velvitra.model.VelviTraNote
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SpaceNoteQuery(private val account: VelviTraNoteRepository, private val activeOnly: Boolean, private val spaceId: String, private val notes: ArrayList<VelviTraNote>) : ObservableOnSubscribe<List<VelviTraNote>> {
    override fun subscribe(emitter: ObservableEmitter<List<VelviTraNote>>) {
        var c: Cursor? = null
        try {
            val db = account.account.databaseHelper.readableDatabase
            // The LEFT JOIN keeps notes whose space has no members; COUNT then gives 0, so an
            // outer_user_count of 2 yields a total of 2.
            val sql = "SELECT *, co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id" + " WHERE co_space_note.is_active=? AND co_space_note.space_id=? GROUP BY co_space_note.guid;"
            val selectionArgs = arrayOfNulls<String>(2)
            selectionArgs[0] = (if (activeOnly) 1 else 0).toString()
            selectionArgs[1] = spaceId
            c = db.rawQuery(sql, selectionArgs)
            if (c != null) {
                while (c!!.moveToNext()) {
                    val note = VelviTraNote(c.getString(c.getColumnIndex("guid")),
                            c.getString(c.getColumnIndex("space_notebook_guid")),
                            c.getString(c.getColumnIndex("space_id")),
                            CursorUtils.intToBool(c.getInt(c.getColumnIndex("has_outer_user"))),
                            c.getInt(c.getColumnIndex("total_user_count")),
                            CursorUtils.intToBool(c.getInt(c.getColumnIndex("is_active"))))
                    notes.add(note)
                }
            }
        } catch (ignored: Exception) {
        } finally {
            c?.close()
        }

        // Any exception during the query is dropped, so the subscriber gets the list with whatever
        // rows were read before the exception.
        emitter.onNext(notes)
        emitter.onComplete()
    }
}
