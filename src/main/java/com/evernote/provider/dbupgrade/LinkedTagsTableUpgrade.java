package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the linked_tags_table table, which holds tags of linked notebooks, one row a tag and linked notebook.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class LinkedTagsTableUpgrade {

  private static final String TABLE_NAME = "linked_tags_table";

  private static final String COLUMNS = "guid,parent_guid,name,usn,dirty,linked_notebook_guid";

  private LinkedTagsTableUpgrade() {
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
        + "guid VARCHAR(36) NOT NULL,"
        + "parent_guid VARCHAR(36),"
        + "name VARCHAR(100) NOT NULL,"
        + "usn INTEGER NOT NULL,"
        + "dirty INTEGER NOT NULL DEFAULT 0,"
        + "linked_notebook_guid VARCHAR(36) NOT NULL,"
        + "PRIMARY KEY (guid,linked_notebook_guid)"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
    db.execSQL("CREATE INDEX IF NOT EXISTS linked_tags_linked_notebook_guid ON " + tableName + " (linked_notebook_guid);");
  }
}
