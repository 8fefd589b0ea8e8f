/*
 * Creates and rebuilds the table of notes shared with recipients, keyed on note guid plus
 * recipient identity. upgrade always builds a copy table for the given version, drops the original
 * and renames the copy into place. migrateRows copies nothing, so every upgrade leaves the table
 * empty. Only versions 97 and 136 have a layout; any other version makes createTable throw before
 * the original is touched.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade {

  private static final String TABLE_NAME = "shared_notes";

  public static void createTable(final SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 136);
  }

  public static void upgrade(final SQLiteDatabase db, int oldVersion) throws SQLException {
    final String newTableName = "shared_notes_new";
    createTable(db, newTableName, oldVersion);
    db.execSQL("DELETE FROM " + newTableName + ";");

    migrateRows(db, newTableName, oldVersion);

    // A plain DROP TABLE needs shared_notes to exist. If it is absent, SQLite raises an error and
    // shared_notes_new stays behind.
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
  }

  /**
   * Builds the given version's layout directly under the live name, with no copy, drop or rename.
   */
  public static void createTable(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version)
          throws SQLException {

    if (version == 136) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "note_guid  VARCHAR(36) NOT NULL," +
              "user_id INTEGER NOT NULL," +
              "recipient_identity INTEGER NOT NULL," +
              "privilege INTEGER NOT NULL," +
              "PRIMARY KEY (note_guid,recipient_identity));");

      // Index names are shared across the whole database. During an upgrade this name would
      // otherwise still point at the old table, and IF NOT EXISTS would skip creating it on
      // tableName. Dropping it first makes the index attach to the new table.
      db.execSQL("DROP INDEX IF EXISTS " + "shared_notes_recipient_identity");

      StringBuilder sb = new StringBuilder();
      sb.append("CREATE INDEX IF NOT EXISTS ");
      sb.append("shared_notes_recipient_identity");
      sb.append(" ON ");
      sb.append(tableName);
      sb.append(" (");
      sb.append("recipient_identity");
      sb.append(");");
      String sql = sb.toString();

      db.execSQL(sql);
      return;
    } else if (version == 97) {

      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "note_guid  VARCHAR(36) NOT NULL," +
              "user_id INTEGER NOT NULL," +
              "recipient_identity INTEGER NOT NULL," +
              "privilege INTEGER NOT NULL," +
              "PRIMARY KEY (note_guid,recipient_identity));");

      db.execSQL("DROP INDEX IF EXISTS " + "shared_notes_recipient_identity");

      StringBuilder sb = new StringBuilder();
      sb.append("CREATE INDEX IF NOT EXISTS ");
      sb.append("shared_notes_recipient_identity");
      sb.append(" ON ");
      sb.append(tableName);
      sb.append(" (");
      sb.append("recipient_identity");
      sb.append(");");
      String sql = sb.toString();

      db.execSQL(sql);
      return;
    }
    throw new RuntimeException("Please write the upgrade routine for version:" +
            version);
  }

  /**
   * Leaves the new table empty. Because upgrade still drops the original afterwards, any existing
   * shared-note rows are discarded.
   */
  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    // No rows are carried over
  }

}
