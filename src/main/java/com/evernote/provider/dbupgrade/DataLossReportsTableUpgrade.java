package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the data_loss_reports table, which holds notes for which a data loss was reported, with the error and its parameter, and
 * whether the user asked not to be prompted about it again.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class DataLossReportsTableUpgrade {

  private static final String TABLE_NAME = "data_loss_reports";

  private static final String COLUMNS = "guid,error_code,param,count,reported,do_not_prompt_user";

  private DataLossReportsTableUpgrade() {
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
        + "error_code INTEGER NOT NULL,"
        + "param TEXT,"
        + "count INTEGER NOT NULL DEFAULT 1,"
        + "reported INTEGER NOT NULL DEFAULT 0,"
        + "do_not_prompt_user INTEGER NOT NULL DEFAULT 0"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
  }
}
