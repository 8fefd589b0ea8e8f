/*
 * Creates or rebuilds the remote_notebooks table in the version 136 layout, the only one accepted.
 * Both public createTable overloads and upgrade pass through the private createTable, which checks
 * the version and builds the columns with createLayout. The notebook_guid index and the two
 * grouping triggers go only on a table under the final name, so upgrade builds a bare copy under a
 * temporary name, lets TableColumns move the rows and swap the names, and then adds them. COLUMNS
 * and createLayout are package visible for the table that shares this layout.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the remote_notebooks table, which holds linked and business notebooks: where each lives, how it is shared with the user and its state here.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class RemoteNotebooksTableUpgrade {

  private static final String TABLE_NAME = "remote_notebooks";

  /**
   * Only these columns survive an upgrade, and only those the old table also has: an old table
   * without workspace_association_dirty gets its default 0, and a column left out of this list
   * would be lost when the old table is dropped.
   */
  static final String COLUMNS = "guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid,notestore_url,web_prefix_url,stack,dirty,permissions,business_id,subscription_settings,are_subscription_settings_dirty,share_id,user_id,needs_catch_up,note_count,nb_order,linked_update_count,contact,user_last_updated,published_to_business,share_name_dirty,stack_dirty,downloaded,name_string_group,name_num_val,stack_string_group,stack_num_val,remote_source,notebook_usn,service_created,service_updated,workspace_association_dirty";

  private RemoteNotebooksTableUpgrade() {
  }

  public static void createTable(final SQLiteDatabase db) throws SQLException {
    // 136 is the only version the private createTable accepts.
    createTable(db, TABLE_NAME, 136);
  }

  public static void createTable(final SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  /**
   * Rebuilds the table in the layout of {@code version}, keeping the rows: the columns that the old
   * and the new layout share are copied, the others take their defaults.
   */
  public static void upgrade(final SQLiteDatabase db, int version) throws SQLException {
    // The name "remote_notebooks_new" differs from TABLE_NAME, so createTable puts no index or
    // trigger on it and the copied rows fire no trigger.
    final String newTableName = TABLE_NAME + "_new";
    createTable(db, newTableName, version);
    TableColumns.copyAndRename(db, TABLE_NAME, newTableName, COLUMNS);
    // Dropping the old table in SQLite also drops its index and triggers, so they are created
    // again here on the renamed table; without this step the grouping columns would stop following
    // share_name and stack.
    createIndexesAndTriggers(db, TABLE_NAME);
  }

  private static void createTable(final SQLiteDatabase db, String tableName, int version) throws SQLException {
    // Any other version, such as 137, throws before anything is created, so an upgrade leaves the
    // old table as it was.
    if (version != 136) {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
    createLayout(db, tableName);
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  /** Creates {@code tableName} with the remote notebooks' columns; the duplicate_remote_notebooks table shares them. */
  static void createLayout(final SQLiteDatabase db, String tableName) throws SQLException {
    // IF NOT EXISTS leaves an existing table of this name untouched, even if its columns differ.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
        + "guid TEXT NOT NULL,"
        + "usn INTEGER NOT NULL,"
        + "share_name TEXT DEFAULT NULL,"
        + "user_name TEXT DEFAULT NULL,"
        + "shard_id TEXT DEFAULT NULL,"
        + "share_key TEXT DEFAULT NULL,"
        + "uri TEXT DEFAULT NULL,"
        + "uploaded INTEGER NOT NULL DEFAULT 0,"
        + "sync_mode INTEGER NOT NULL DEFAULT 0,"
        + "notebook_guid TEXT DEFAULT NULL,"
        + "notestore_url TEXT DEFAULT NULL,"
        + "web_prefix_url TEXT DEFAULT NULL,"
        + "stack TEXT DEFAULT NULL,"
        + "dirty INTEGER NOT NULL DEFAULT 0,"
        + "permissions INTEGER NOT NULL DEFAULT 0,"
        + "business_id INTEGER DEFAULT NULL,"
        + "subscription_settings INTEGER NOT NULL DEFAULT 0,"
        + "are_subscription_settings_dirty INTEGER NOT NULL DEFAULT 0,"
        + "share_id INTEGER DEFAULT NULL,"
        + "user_id INTEGER DEFAULT 0,"
        + "needs_catch_up INTEGER NOT NULL DEFAULT 0,"
        + "note_count INTEGER NOT NULL DEFAULT 0,"
        + "nb_order INTEGER NOT NULL DEFAULT 0,"
        + "linked_update_count INTEGER NOT NULL DEFAULT 0,"
        + "contact TEXT DEFAULT NULL,"
        + "user_last_updated INTEGER DEFAULT 0,"
        + "published_to_business INTEGER NOT NULL DEFAULT 0,"
        + "share_name_dirty INTEGER NOT NULL DEFAULT 0,"
        + "stack_dirty INTEGER NOT NULL DEFAULT 0,"
        + "downloaded INTEGER NOT NULL DEFAULT 0,"
        + "name_string_group TEXT DEFAULT NULL,"
        + "name_num_val INTEGER DEFAULT 0,"
        + "stack_string_group TEXT DEFAULT NULL,"
        + "stack_num_val INTEGER DEFAULT 0,"
        + "remote_source INTEGER NOT NULL DEFAULT 0,"
        + "notebook_usn INTEGER NOT NULL DEFAULT 0,"
        + "service_created INTEGER DEFAULT 0,"
        + "service_updated INTEGER DEFAULT 0,"
        + "workspace_association_dirty INTEGER NOT NULL DEFAULT 0,"
        + "PRIMARY KEY (guid)"
        + ");");
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
    db.execSQL("CREATE INDEX IF NOT EXISTS index_remote_notebooks_notebook_guid ON " + tableName + " (notebook_guid);");
    // The grouping columns follow the first character and the leading number of share_name,
    // through string_grouping_lookup, on every insert and on each change of the text.
    final String update =
        "UPDATE " + tableName + " SET name_string_group = (SELECT group_char FROM string_grouping_lookup WHERE start_char = substr(NEW.share_name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET name_string_group = UPPER(substr(NEW.share_name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND name_string_group IS NULL; " +
        "UPDATE " + tableName + " SET name_num_val = NEW.share_name * 1 WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET stack_string_group = (SELECT group_char FROM string_grouping_lookup WHERE start_char = substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET stack_string_group = UPPER(substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND stack_string_group IS NULL; " +
        "UPDATE " + tableName + " SET stack_num_val = NEW.stack * 1 WHERE " + tableName + ".guid = NEW.guid; ";
    // Example: for share_name "12 Recipes", name_string_group is the lookup's group_char for "1"
    // or else "1" itself, and name_num_val is 12, since SQLite takes the leading number; for
    // "notes" it is the lookup's group or "N", and 0.
    db.execSQL("CREATE TRIGGER IF NOT EXISTS " + tableName + "_insert_string_group AFTER INSERT ON " + tableName
        + " FOR EACH ROW BEGIN " + update + " END;");
    // The trigger fires only when share_name or stack is set; its own updates set the grouping
    // columns alone, so they don't fire it again.
    db.execSQL("CREATE TRIGGER IF NOT EXISTS " + tableName + "_update_string_group AFTER UPDATE OF share_name, stack ON " + tableName
        + " FOR EACH ROW BEGIN " + update + " END;");
  }
}
