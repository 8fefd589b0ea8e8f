package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the identities table, which holds the people of work chat: each identity, its contact and its user, and whether it is blocked.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class IdentitiesTableUpgrade {

  private static final String TABLE_NAME = "identities";

  private static final String COLUMNS = "identity_id,contact_type,contact_id,user_id,name,photo_url,blocked,blocked_timestamp,same_business,deactivated";

  private IdentitiesTableUpgrade() {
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
        + "identity_id INTEGER PRIMARY KEY,"
        + "contact_type INTEGER,"
        + "contact_id TEXT,"
        + "user_id INTEGER,"
        + "name TEXT,"
        + "photo_url TEXT,"
        + "blocked INTEGER NOT NULL DEFAULT 0,"
        + "blocked_timestamp INTEGER NOT NULL DEFAULT 0,"
        + "same_business INTEGER NOT NULL DEFAULT 0,"
        + "deactivated INTEGER NOT NULL DEFAULT 0"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
    db.execSQL("CREATE INDEX IF NOT EXISTS identities_user_id ON " + tableName + " (user_id);");
  }
}
