/*
 * Creates and rebuilds the note_upload_state table, keyed by a 36-character note_guid, with an
 * edited_during_upload flag that defaults to 0. createTable builds the schema for a given version.
 * upgrade builds an empty copy under a temporary name, then drops the live table and renames the
 * copy, so no rows are carried over.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object UploadStateTableUpgrade {
    const val TABLE_NAME = "note_upload_state"

    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, version: Int = 136) {
        createTable(db, TABLE_NAME, version)
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String = TABLE_NAME, version: Int = 136) {
        // Only 121 and 136 are accepted, and both build the same columns. Any other version throws
        // RuntimeException before any SQL runs.
        when (version) {
            121 -> {
                db.execSQL("\n                    CREATE TABLE IF NOT EXISTS $tableName (\n                        note_guid VARCHAR(36) PRIMARY KEY,\n                        edited_during_upload INTEGER DEFAULT 0);\n                ".trimIndent())
            }
            136 -> {
                db.execSQL("\n                    CREATE TABLE IF NOT EXISTS $tableName (\n                        note_guid VARCHAR(36) PRIMARY KEY,\n                        edited_during_upload INTEGER DEFAULT 0);\n                ".trimIndent())
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }

    // Recreates the table under a temporary name and swaps it in place of the old one.
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        val resolveTemporaryTableName = "note_upload_state_new"
        createTable(db, resolveTemporaryTableName, version)
        // The copy is made with IF NOT EXISTS, so a leftover note_upload_state_new would be
        // reused; emptying it keeps stale rows out of the swapped-in table.
        db.execSQL("DELETE FROM $resolveTemporaryTableName;")
        db.execSQL("DROP TABLE $TABLE_NAME")
        db.execSQL("ALTER TABLE $resolveTemporaryTableName RENAME TO $TABLE_NAME")
    }
}
