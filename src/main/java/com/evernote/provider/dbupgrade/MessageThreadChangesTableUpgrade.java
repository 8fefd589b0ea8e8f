package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the message_thread_changes table, which holds changes of a thread: its renames and who joined or left.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class MessageThreadChangesTableUpgrade {

  private static final String TABLE_NAME = "message_thread_changes";

  private static final String COLUMNS = "change_id,message_thread_id,change_type,changed_by,changed_at,identity_id,string_value,event_id";

  private MessageThreadChangesTableUpgrade() {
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
        + "change_id INTEGER PRIMARY KEY,"
        + "message_thread_id INTEGER NOT NULL,"
        + "change_type INTEGER,"
        + "changed_by INTEGER,"
        + "changed_at INTEGER,"
        + "identity_id INTEGER,"
        + "string_value TEXT,"
        + "event_id INTEGER NOT NULL DEFAULT 0"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
  }
}
