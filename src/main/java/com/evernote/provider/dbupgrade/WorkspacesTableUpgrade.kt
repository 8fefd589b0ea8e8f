/*
 * Creates and migrates the workspaces table through versions 122 and later. createTable picks the
 * column set for a version: later schemas drop my_workspace and add restriction, update-count,
 * catch-up, dirty, description and type columns. upgrade builds the target schema under
 * workspaces_new, empties it and copies the live rows with migrateRows. It then drops workspaces
 * and renames the copy, so the copy must happen while the old table still exists. At version 122
 * upgrade only creates the table.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspacesTableUpgrade {
    /**
     * The version in which the table first appears: upgrade at this version creates it directly,
     * and createTable rejects anything lower.
     */
    private const val FIRST_CREATED_VERSION = 122

    /**
     * Passes 136, which lands in the version >= 125 branch and gives the newest column set.
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db, "workspaces", 136)
    }

    // Copies the existing rows into the new table, filling the columns added in the given version.
    private fun migrateRows(db: SQLiteDatabase, tempTable: String, version: Int): Unit =
        when (version) {
            // Going to 123, the source rows have the 122 schema. Their my_workspace values are
            // left behind, and the three new columns are filled with 0.
            123 -> {
                db.execSQL(
                    """
                        INSERT INTO $tempTable (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        0 AS workspace_restrictions,
                        0 AS workspace_update_count,
                        0 AS needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
                )
            }
            // Going to 124, only notebook_restrictions is new and set to 0; all other values are
            // copied unchanged from the 123 rows.
            124 -> {
                db.execSQL(
                    """
                        INSERT INTO $tempTable (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        0 AS notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
                )
            }
            // Going to 125, is_dirty starts at 0, description_text at NULL and workspace_type at
            // 1, the same values createTable declares as column defaults.
            125 -> {
                db.execSQL(
                    """
                        INSERT INTO $tempTable (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        is_dirty,
                        description_text,
                        workspace_type)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        0 AS is_dirty,
                        NULL AS description_text,
                        1 AS workspace_type
                        FROM workspaces;
                        """.trimIndent()
                )
            }
            else -> {
            }
        }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // No older table exists at the first version, so there is nothing to copy or drop.
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces", version)
            return
        }
        val resolveTemporaryTableName = "workspaces_new"
        createTable(db, resolveTemporaryTableName, version)
        // The copy is made with IF NOT EXISTS, so a leftover workspaces_new could still hold rows.
        // Clearing it first keeps the INSERT in migrateRows from failing on a duplicate guid
        // primary key.
        db.execSQL("DELETE FROM $resolveTemporaryTableName;")
        // Only 123, 124 and 125 copy rows; any other version inserts nothing. For example,
        // upgrade(db, 136) builds the 125-style table, copies nothing, and ends with an empty
        // workspaces table.
        migrateRows(db, resolveTemporaryTableName, version)
        // This must follow migrateRows, which reads from workspaces. The fixed names here must
        // stay in step with resolveTemporaryTableName, or the rename will not find the copy.
        db.execSQL("DROP TABLE workspaces")
        db.execSQL("ALTER TABLE workspaces_new RENAME TO workspaces")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, table: String, version: Int) {
        // Thresholds are tested from highest to lowest, so each version takes the newest schema it
        // reaches: 124 skips the first branch and matches version >= 124, while 130 matches
        // version >= 125.
        when {
            // workspace_type has no declared type, so SQLite applies no type affinity and stores
            // values as given; it defaults to 1.
            version >= 125 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $table (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0,
                        is_dirty INTEGER DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type DEFAULT 1
                        );
                        """.trimIndent()
                )
            }
            // Same as the 123 schema plus notebook_restrictions, which defaults to 0.
            version >= 124 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $table (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
                )
            }
            // Compared with 122, my_workspace is gone, and workspace_restrictions,
            // workspace_update_count and needs_catch_up are added, each defaulting to 0.
            version >= 123 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $table (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
                )
            }
            // The only schema with my_workspace, a column that the 123 migration does not carry
            // forward.
            version >= 122 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $table (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        my_workspace INTEGER DEFAULT 0,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER);
                        """.trimIndent()
                )
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
