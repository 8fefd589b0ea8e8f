/*
 * Moves remote_notebooks to a schema where most flag and counter columns are NOT NULL, inside one
 * transaction. Rows with no guid are deleted and NULLs in the other columns are set to 0. The
 * table is then rebuilt by rename, create, copy and drop. Its indexes and its two string-grouping
 * triggers are then created on the new table. The steps must run in this order: the defaults must
 * be in place before the copy, and the triggers must be attached to the new table, not the renamed
 * old one.
 */
package com.evernote.android.room.migrations.remotenotebooks

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Replaces NULL values in remote_notebooks with defaults and recreates the table with NOT NULL
 * columns, its indexes and its string grouping triggers.
 */

object RemoteNotebooksMigration {

    @JvmStatic
    fun migrate(db: SupportSQLiteDatabase) {
        // Any exception before setTransactionSuccessful makes endTransaction roll back every step,
        // including the DELETE, so a failed run leaves the old table and data untouched.
        db.beginTransaction()
        try {
            with(db) {
                // guid becomes the NOT NULL primary key and has no usable default, so rows without
                // it are removed rather than patched.
                execSQL("DELETE FROM remote_notebooks WHERE guid IS NULL")
                // Each UPDATE gives 0 to a column that the new table declares NOT NULL, so the
                // later INSERT ... SELECT does not hit a constraint error. usn and remote_source
                // are also NOT NULL but get no default here, so a NULL left in either makes the
                // copy fail and the whole migration roll back.
                execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
                execSQL("UPDATE remote_notebooks SET permissions = 0 WHERE permissions IS NULL")
                execSQL("UPDATE remote_notebooks SET dirty = 0 WHERE dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET subscription_settings = 0 WHERE subscription_settings IS NULL")
                execSQL("UPDATE remote_notebooks SET are_subscription_settings_dirty = 0 WHERE are_subscription_settings_dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET needs_catch_up = 0 WHERE needs_catch_up IS NULL")
                execSQL("UPDATE remote_notebooks SET uploaded = 0 WHERE uploaded IS NULL")
                execSQL("UPDATE remote_notebooks SET sync_mode = 0 WHERE sync_mode IS NULL")
                execSQL("UPDATE remote_notebooks SET nb_order = 0 WHERE nb_order IS NULL")
                execSQL("UPDATE remote_notebooks SET linked_update_count = 0 WHERE linked_update_count IS NULL")
                execSQL("UPDATE remote_notebooks SET published_to_business = 0 WHERE published_to_business IS NULL")
                execSQL("UPDATE remote_notebooks SET share_name_dirty = 0 WHERE share_name_dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET stack_dirty = 0 WHERE stack_dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET downloaded = 0 WHERE downloaded IS NULL")
                execSQL("UPDATE remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL")
                execSQL("UPDATE remote_notebooks SET workspace_association_dirty = 0 WHERE workspace_association_dirty IS NULL")

                // Renaming keeps the data available as remote_notebooks_old while the new table
                // takes the original name.
                execSQL("ALTER TABLE remote_notebooks RENAME TO remote_notebooks_old")
                execSQL(
                        """CREATE TABLE remote_notebooks (
    guid TEXT NOT NULL,
    usn INTEGER NOT NULL,
    share_name TEXT DEFAULT NULL,
    user_name TEXT DEFAULT NULL,
    shard_id TEXT DEFAULT NULL,
    share_key TEXT DEFAULT NULL,
    uri TEXT DEFAULT NULL,
    uploaded INTEGER NOT NULL DEFAULT 0,
    sync_mode INTEGER NOT NULL DEFAULT 0,
    notebook_guid TEXT DEFAULT NULL,
    notestore_url TEXT DEFAULT NULL,
    web_prefix_url TEXT DEFAULT NULL,
    stack TEXT DEFAULT NULL,
    dirty INTEGER NOT NULL DEFAULT 0,
    permissions INTEGER NOT NULL DEFAULT 0,
    business_id INTEGER DEFAULT NULL,
    subscription_settings INTEGER NOT NULL DEFAULT 0,
    are_subscription_settings_dirty INTEGER NOT NULL DEFAULT 0,
    share_id INTEGER DEFAULT NULL,
    user_id INTEGER DEFAULT 0,
    needs_catch_up INTEGER NOT NULL DEFAULT 0,
    note_count INTEGER NOT NULL DEFAULT 0,
    nb_order INTEGER NOT NULL DEFAULT 0,
    linked_update_count INTEGER NOT NULL DEFAULT 0,
    contact TEXT DEFAULT NULL,
    user_last_updated INTEGER DEFAULT 0,
    published_to_business INTEGER NOT NULL DEFAULT 0,
    share_name_dirty INTEGER NOT NULL DEFAULT 0,
    stack_dirty INTEGER NOT NULL DEFAULT 0,
    downloaded INTEGER NOT NULL DEFAULT 0,
    name_string_group TEXT DEFAULT NULL,
    name_num_val INTEGER DEFAULT 0,
    stack_string_group TEXT DEFAULT NULL,
    stack_num_val INTEGER DEFAULT 0,
    remote_source INTEGER NOT NULL,
    notebook_usn INTEGER NOT NULL DEFAULT 0,
    service_created INTEGER DEFAULT 0,
    service_updated INTEGER DEFAULT 0,
    workspace_association_dirty INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (guid)
);"""
                )
                // SELECT * copies by position, so the old table must have exactly these columns in
                // this same order, or values land in the wrong columns or the insert fails.
                execSQL(
                        "INSERT INTO remote_notebooks SELECT * FROM remote_notebooks_old"
                )
                execSQL(
                        "DROP TABLE remote_notebooks_old"
                )
                execSQL(
                        "CREATE INDEX index_remote_notebooks_notebook_guid ON remote_notebooks (notebook_guid);"
                )
                // Sorts by group letter, then by numeric prefix, then by localized name, with the
                // UNICODE collation breaking ties between names that compare equal under
                // LOCALIZED.
                execSQL(
                        """CREATE INDEX index_remote_notebooks_share_name ON remote_notebooks (
    name_string_group COLLATE LOCALIZED ASC,
    name_num_val ASC,
    share_name COLLATE LOCALIZED ASC,
    share_name COLLATE UNICODE ASC
);"""
                )
                // IF EXISTS makes both drops no-ops when no trigger by that name is present.
                execSQL(
                        "DROP TRIGGER IF EXISTS remote_notebooks_insert_name_string_group"
                )
                execSQL(
                        "DROP TRIGGER IF EXISTS remote_notebooks_update_name_string_group"
                )
                // For each inserted row, looks up the first character of share_name in
                // string_grouping_lookup. When there is no match, the subquery yields NULL and the
                // next UPDATE falls back to that character in upper case. name_num_val takes
                // share_name * 1, which SQLite reads as the leading numeric prefix: "12 Notes"
                // gives 12, "Notes" gives 0 and NULL stays NULL. The stack columns are derived the
                // same way.
                execSQL(
                        """
                CREATE TRIGGER trigger_remote_notebooks_insert_name_string_group
                AFTER INSERT ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    ${"""UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);"""}
                END;
            """.trimIndent()
                )
                // Fires only when share_name is in the UPDATE's column list. An update that
                // changes only stack leaves stack_string_group and stack_num_val as they were. The
                // trigger's own UPDATEs never set share_name, so they do not retrigger it.
                execSQL(
                        """
                CREATE TRIGGER trigger_remote_notebooks_update_name_string_group
                AFTER UPDATE OF share_name ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    ${"""UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);"""}
                END;
            """.trimIndent()
                )

                // Marks the transaction for commit; without this call endTransaction discards all
                // the work above.
                setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }
}
