/*
 * Deletes linked_notes rows for notes that exist in the notes table, belong to a notebook listed
 * in notebooks, and whose linked row has equal notebook_guid and linked_notebook_guid. The lookup
 * and the delete share one transaction. Nothing runs until the returned Completable is subscribed,
 * and then it runs on the io scheduler. Any error ends in completion rather than an error signal.
 */
package com.evernote.sync2

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.evernote.sync.query.CursorConverter
import com.evernote.sync.query.QueryResult
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class LinkedNotesCleaner {

    fun removeLinkedNotes(db: SQLiteDatabase): Completable {
        return Completable.fromAction {
            db.beginTransaction()
            try {
                val guids = queryLinkedNoteGuids(db)
                // reduce throws on an empty list, so the delete is skipped when no guid matched.
                if (guids.isNotEmpty()) {
                    val wrappedGuids = guids.map { guid -> DatabaseUtils.sqlEscapeString(guid) }
                    // Example: guids a and b are escaped to 'a' and 'b', then joined into 'a',
                    // 'b'.
                    val sqlInList = wrappedGuids.reduce { accumulator, item -> "$accumulator, $item" }
                    // This removes every linked_notes row with a matched guid, not only the rows
                    // that passed the query's notebook check.
                    db.delete("linked_notes", "guid IN ($sqlInList)", arrayOf())
                }
                // Without this mark endTransaction rolls back; it also rolls back when anything
                // above throws.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }.subscribeOn(Schedulers.io()).onErrorComplete()
    }

    // Guids of notes in a local notebook that are also recorded as linked notes
    private fun queryLinkedNoteGuids(db: SQLiteDatabase): List<String> {
        // use closes the cursor once its rows are read into the list.
        return db.rawQuery("""
            SELECT A.guid FROM notes A
            WHERE A.guid IN (
                SELECT B.guid FROM linked_notes B
                WHERE A.guid = B.guid
                AND B.notebook_guid = B.linked_notebook_guid
            )
            AND A.notebook_guid IN (
                SELECT C.guid FROM notebooks C
            );
        """.trimIndent(),
                arrayOf()).use { QueryResult.wrap(it).toList(CursorConverter.STRING_CONVERTER) }
    }
}
