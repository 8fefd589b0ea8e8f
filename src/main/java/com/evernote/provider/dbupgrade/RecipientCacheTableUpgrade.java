package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the recipients table of the recipient cache database: people recently chosen as
 * recipients, one row a contact id and contact type. Version 1 is the only version so far.
 */
public final class RecipientCacheTableUpgrade {

  private static final String TABLE_NAME = "recipients";

  private RecipientCacheTableUpgrade() {
  }

  public static void createTable(final SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 1);
  }

  public static void upgrade(final SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  private static void createTable(final SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version != 1) {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
    db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
        + "contact_id TEXT NOT NULL,"
        + "contact_type INTEGER NOT NULL,"
        + "name TEXT,"
        + "avatar_url TEXT,"
        + "server_id INTEGER,"
        + "last_used INTEGER NOT NULL DEFAULT 0,"
        + "PRIMARY KEY (contact_id,contact_type));");
  }
}
