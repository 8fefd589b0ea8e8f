package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the saved_searches table, which holds saved searches and the scope each applies to.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class SavedSearchesTableUpgrade {

  private static final String TABLE_NAME = "saved_searches";

  private static final String COLUMNS = "guid,name,query,format,usn,dirty,is_include_account,is_personal_linked_notebooks,is_business";

  private SavedSearchesTableUpgrade() {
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
        + "name TEXT NOT NULL,"
        + "query TEXT NOT NULL,"
        + "format INTEGER DEFAULT 1,"
        + "usn INTEGER NOT NULL DEFAULT 0,"
        + "dirty INTEGER NOT NULL DEFAULT 0,"
        + "is_include_account INTEGER NOT NULL DEFAULT 1,"
        + "is_personal_linked_notebooks INTEGER NOT NULL DEFAULT 0,"
        + "is_business INTEGER NOT NULL DEFAULT 0"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
  }
}
