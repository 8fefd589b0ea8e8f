package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the outbound_message_attachments table, which holds attachments of messages not yet sent.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class OutboundMessageAttachmentsTableUpgrade {

  private static final String TABLE_NAME = "outbound_message_attachments";

  private static final String COLUMNS = "outbound_message_id,guid,shard_id,type,title,snippet,user_id,note_store_url,web_prefix_url";

  private OutboundMessageAttachmentsTableUpgrade() {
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
        + "outbound_message_id INTEGER NOT NULL,"
        + "guid VARCHAR(36),"
        + "shard_id TEXT,"
        + "type INTEGER,"
        + "title TEXT,"
        + "snippet TEXT,"
        + "user_id INTEGER,"
        + "note_store_url TEXT,"
        + "web_prefix_url TEXT"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
  }
}
