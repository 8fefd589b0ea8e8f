/*
 * Creates and rebuilds workspaces_membership, where workspace_guid, recipient_type and
 * recipient_id together form the primary key. createTable builds the version-136 schema. When
 * upgrade is given the version in which the table first appeared, it only creates the table. For
 * later versions it builds an empty workspaces_membership_new, drops the live table and renames
 * the copy into place.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceMembershipTableUpgrade {
    /**
     * createTable throws for versions below this one. upgrade at exactly this version only creates
     * the table, since there is no older one to replace.
     */
    private const val FIRST_CREATED_VERSION = 123

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db, "workspaces_membership", 136)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces_membership", version)
            return
        }
        val resolveTemporaryTableName = "workspaces_membership_new"
        createTable(db, resolveTemporaryTableName, version)
        db.execSQL("DELETE FROM $resolveTemporaryTableName;")
        // Without IF EXISTS, the old table must already exist or execSQL throws; its rows are not
        // copied into the new one.
        db.execSQL("DROP TABLE workspaces_membership")
        db.execSQL("ALTER TABLE $resolveTemporaryTableName RENAME TO workspaces_membership")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, table: String, version: Int) {
        // Every accepted version gets the same columns, so the version only gates the call: 122
        // throws, while 123 and 136 build identical tables.
        if (version < FIRST_CREATED_VERSION) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }
        db.execSQL("\n                        CREATE TABLE IF NOT EXISTS $table (\n                        workspace_guid VARCHAR(36),\n                        recipient_type INTEGER,\n                        recipient_id INTEGER,\n                        sharer_user_id INTEGER,\n                        entity_owner_id INTEGER,\n                        service_created INTEGER,\n                        service_updated INTEGER,\n                        privilege INTEGER,\n                        restrictions_for_manage INTEGER,\n                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id));\n                        ".trimIndent())
    }
}
