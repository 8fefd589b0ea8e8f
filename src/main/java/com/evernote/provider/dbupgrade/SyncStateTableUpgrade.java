/*
 * Keeps a single-row table of sync counters such as usn and business_usn. createTable makes the
 * current layout and inserts a starting row of zeros in one transaction. upgrade rebuilds the
 * table through a copy for the given old version, carrying counters over and setting new columns
 * to 0. Old versions other than 86, 97 and 122 throw from createTable before anything is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade {

  public static void createTable(SQLiteDatabase db) throws SQLException {
    // The table and its seed row commit together. If the insert throws, the new table is rolled
    // back as well.
    db.beginTransaction();
    try {
      createTable(db, "usn_state", 136);
      initTable(db, "usn_state", 136);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    final String newTableName = "usn_state_new";
    createTable(db, newTableName, oldVersion);
    // IF NOT EXISTS reuses a copy left by an earlier run, so its rows are cleared before the
    // counters are copied in.
    db.execSQL("DELETE FROM " + newTableName + ";");

    migrateRows(db, newTableName, oldVersion);

    db.execSQL("DROP TABLE usn_state");
    db.execSQL("ALTER TABLE " + newTableName + " RENAME TO usn_state");
  }

  /**
   * Seeds the counters at 0. For version 136, initial_update_count and is_backfilling_business
   * take their column defaults of 0. Only versions 136 and 86 insert a row.
   */
  private static void initTable(SQLiteDatabase db, String tableName, int version) {
    if (version == 136) {
      ContentValues values = new ContentValues();
      values.put("usn", 0);
      values.put("business_usn", 0);
      values.put("msg_max_event_id", 0);
      db.insert(tableName, null, values);
      return;
    }
    if (version == 86) {
      ContentValues values = new ContentValues();
      values.put("usn", 0);
      values.put("business_usn", 0);
      db.insert(tableName, null, values);
    }

  }

  /**
   * The version passed in is the layout being left behind, and this builds the layout that follows
   * it. For example, 86 builds usn plus business_usn, while the table being left has only usn.
   */
  private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version == 136) {
      String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "usn INTEGER DEFAULT 0," +
              "business_usn INTEGER DEFAULT 0," +
              "msg_max_event_id INTEGER DEFAULT 0," +
              "initial_update_count INTEGER DEFAULT 0," +
              "is_backfilling_business INTEGER DEFAULT 0);";
      db.execSQL(sql);
    } else if (version == 86) {
      String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "usn INTEGER NOT NULL," +
              "business_usn INTEGER NOT NULL);";
      db.execSQL(sql);
    } else if (version == 97) {
      String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "usn INTEGER NOT NULL," +
              "business_usn INTEGER NOT NULL," +
              "msg_max_event_id INTEGER NOT NULL);";
      db.execSQL(sql);
    } else if (version == 122) {
      String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "usn INTEGER DEFAULT 0," +
              "business_usn INTEGER DEFAULT 0," +
              "msg_max_event_id INTEGER DEFAULT 0," +
              "initial_update_count INTEGER DEFAULT 0," +
              "is_backfilling_business INTEGER DEFAULT 0);";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
              version);
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    if (oldVersion == 86) {
      // The insert is positional. A version-86 row with usn 500 becomes (500, 0).
      String sql = "INSERT INTO " + newTableName + " SELECT " +
              "usn, 0 AS business_usn FROM usn_state";
      db.execSQL(sql);
    } else if (oldVersion == 97) {
      // A row (500, 20) becomes (500, 20, 0), with msg_max_event_id starting at 0.
      String sql = "INSERT INTO " + newTableName + " SELECT " +
              "usn, business_usn, 0 AS msg_max_event_id FROM usn_state";
      db.execSQL(sql);
    } else if (oldVersion == 122) {
      // Keeps the three existing counters and sets the two new columns to 0, so (500, 20, 9)
      // becomes (500, 20, 9, 0, 0).
      String sql = "INSERT INTO " + newTableName + " SELECT " +
              "usn, business_usn, msg_max_event_id, 0 AS initial_update_count, " +
              "0 AS is_backfilling_business FROM usn_state";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
              oldVersion);
    }
  }
}
