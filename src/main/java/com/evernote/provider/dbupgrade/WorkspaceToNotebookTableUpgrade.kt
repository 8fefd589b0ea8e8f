/*
 * Creates and rebuilds workspaces_to_notebook, which pairs a required workspace_guid with a
 * required notebook_guid; the pair is the key, so each link is stored once. upgrade at version 122
 * only creates the table. Later versions create an empty workspaces_to_notebook_new, drop the old
 * table and rename the copy, keeping none of the old rows.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceToNotebookTableUpgrade {
    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db, "workspaces_to_notebook", 136)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces_to_notebook", version)
            return
        }
        val resolveTemporaryTableName = "workspaces_to_notebook_new"
        createTable(db, resolveTemporaryTableName, version)
        db.execSQL("DELETE FROM $resolveTemporaryTableName;")
        db.execSQL("DROP TABLE workspaces_to_notebook")
        db.execSQL("ALTER TABLE $resolveTemporaryTableName RENAME TO workspaces_to_notebook")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, table: String, version: Int) {
        // One schema serves every version from 122 up; anything lower throws before SQL runs.
        if (version < FIRST_CREATED_VERSION) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }
        db.execSQL("\n                        CREATE TABLE IF NOT EXISTS $table (\n                        workspace_guid VARCHAR(36) NOT NULL,\n                        notebook_guid VARCHAR(36) NOT NULL,\n                        PRIMARY KEY (workspace_guid, notebook_guid));\n                        ".trimIndent())
    }
}
