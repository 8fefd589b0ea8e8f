package app.space.schema

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

internal object NoteTable {
    private val logger = Logger.getLogger(NoteTable::class.java.simpleName)

    /**
     * `co_space_note` table.
     * This table indicate wether a note is open to others.
     *
     * ```
     *  CREATE TABLE "co_space_note" (
     *      "guid" VARCHAR PRIMARY KEY NOT NULL,
     *      "space_notebook_guid" VARCHAR,
     *      "space_id" VARCHAR,
     *      "has_outer_user" INTEGER,
     *      "outer_user_count" INTEGER,
     *      "is_active" INTEGER
     *  );
     * ```
     * @param db database
     */
    fun createNoteTable(db: SQLiteDatabase) {
        // 136 is the current version; every version from 130 up gives the same columns.
        NoteTable.createTable(db, "co_space_note", 136)
    }

    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            version >= 130 -> {
                // guid is the note guid, so each note has at most one row here. The notes queries
                // join on it.
                StringBuilder().also { sb ->
                    sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                        .append("guid VARCHAR PRIMARY KEY NOT NULL, ").append("space_notebook_guid VARCHAR,")
                    sb.append("space_id VARCHAR,").append("has_outer_user INTEGER,").append("outer_user_count INTEGER,")
                        .append("is_active INTEGER") // no comma for final entry
                    sb.append(");")
                    database.execSQL(sb.toString())
                }
            }
            else -> {
                // Versions below 130 are rejected, not created.
                throw RuntimeException("Please write the upgrade routine for version:" + version)
            }
        }
    }

    /**
     * IF NOT EXISTS leaves an existing table alone, so columns are never added to it.
     */
    fun createNoteTableAtVersion(db: SQLiteDatabase, version: Int) {
        NoteTable.createTable(db, "co_space_note", version)
    }
}
