package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the message_threads table, which holds work chat threads and what the user last read in each.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class MessageThreadsTableUpgrade {

  private static final String TABLE_NAME = "message_threads";

  private static final String COLUMNS = "message_thread_id,name,snippet,last_message_id,last_read_message_id,max_deleted_message_id,event_id,group_thread,dirty";

  private MessageThreadsTableUpgrade() {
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
        + "message_thread_id INTEGER PRIMARY KEY,"
        + "name TEXT,"
        + "snippet TEXT,"
        + "last_message_id INTEGER,"
        + "last_read_message_id INTEGER NOT NULL DEFAULT 0,"
        + "max_deleted_message_id INTEGER NOT NULL DEFAULT 0,"
        + "event_id INTEGER NOT NULL DEFAULT 0,"
        + "group_thread INTEGER NOT NULL DEFAULT 0,"
        + "dirty INTEGER NOT NULL DEFAULT 0"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
  }
}
