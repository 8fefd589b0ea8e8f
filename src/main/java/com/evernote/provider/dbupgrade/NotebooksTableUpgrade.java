package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the notebooks table, which holds personal notebooks: name, stack, state and counts, with the values that group them by name and stack.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class NotebooksTableUpgrade {

  private static final String TABLE_NAME = "notebooks";

  private static final String COLUMNS = "guid,name,usn,dirty,deleted,stack,published,offline,shared_notebook_ids,note_count,nb_order,size,downloaded,is_cooperation_space,service_created,service_updated,stack_dirty,workspace_association_dirty,name_string_group,name_num_val,stack_string_group,stack_num_val";

  private NotebooksTableUpgrade() {
  }

  public static void createTable(final SQLiteDatabase db) throws SQLException {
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
    final String newTableName = TABLE_NAME + "_new";
    createTable(db, newTableName, version);
    TableColumns.copyAndRename(db, TABLE_NAME, newTableName, COLUMNS);
    createIndexesAndTriggers(db, TABLE_NAME);
  }

  private static void createTable(final SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version != 136) {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
    db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
        + "guid VARCHAR(36) PRIMARY KEY,"
        + "name VARCHAR(100) NOT NULL,"
        + "usn INTEGER NOT NULL DEFAULT 0,"
        + "dirty INTEGER NOT NULL DEFAULT 0,"
        + "deleted INTEGER NOT NULL DEFAULT 0,"
        + "stack VARCHAR(100),"
        + "published INTEGER NOT NULL DEFAULT 0,"
        + "offline INTEGER NOT NULL DEFAULT 0,"
        + "shared_notebook_ids TEXT,"
        + "note_count INTEGER NOT NULL DEFAULT 0,"
        + "nb_order INTEGER NOT NULL DEFAULT 0,"
        + "size INTEGER NOT NULL DEFAULT 0,"
        + "downloaded INTEGER NOT NULL DEFAULT 0,"
        + "is_cooperation_space INTEGER NOT NULL DEFAULT 0,"
        + "service_created INTEGER DEFAULT 0,"
        + "service_updated INTEGER DEFAULT 0,"
        + "stack_dirty INTEGER NOT NULL DEFAULT 0,"
        + "workspace_association_dirty INTEGER NOT NULL DEFAULT 0,"
        + "name_string_group TEXT DEFAULT NULL,"
        + "name_num_val INTEGER DEFAULT 0,"
        + "stack_string_group TEXT DEFAULT NULL,"
        + "stack_num_val INTEGER DEFAULT 0"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
    db.execSQL("CREATE INDEX IF NOT EXISTS notebooks_stack ON " + tableName + " (stack);");
    // The grouping columns follow the first character and the leading number of name,
    // through string_grouping_lookup, on every insert and on each change of the text.
    final String update =
        "UPDATE " + tableName + " SET name_string_group = (SELECT group_char FROM string_grouping_lookup WHERE start_char = substr(NEW.name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET name_string_group = UPPER(substr(NEW.name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND name_string_group IS NULL; " +
        "UPDATE " + tableName + " SET name_num_val = NEW.name * 1 WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET stack_string_group = (SELECT group_char FROM string_grouping_lookup WHERE start_char = substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET stack_string_group = UPPER(substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND stack_string_group IS NULL; " +
        "UPDATE " + tableName + " SET stack_num_val = NEW.stack * 1 WHERE " + tableName + ".guid = NEW.guid; ";
    db.execSQL("CREATE TRIGGER IF NOT EXISTS " + tableName + "_insert_string_group AFTER INSERT ON " + tableName
        + " FOR EACH ROW BEGIN " + update + " END;");
    db.execSQL("CREATE TRIGGER IF NOT EXISTS " + tableName + "_update_string_group AFTER UPDATE OF name, stack ON " + tableName
        + " FOR EACH ROW BEGIN " + update + " END;");
  }
}
