/*
 * Creates and migrates the table of user ids with names and emails. createTable builds the current
 * layout plus an index on user_id. An upgrade from 86 creates the table with user_id as primary
 * key. An upgrade from 90 rebuilds it through a copy table without that key, so the same user_id
 * may then appear in more than one row. Other old versions do nothing.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "user_info", 136);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    String newTableName;
    if (oldVersion == 86) {
      // Creates the live table directly. IF NOT EXISTS leaves an existing user_info unchanged.
      createTable(db, "user_info", oldVersion);
    } else if (oldVersion == 90) {
      newTableName = "user_info_new";
      createTable(db, newTableName, oldVersion);
      // IF NOT EXISTS may reuse a copy left by an earlier run, so its rows are cleared before the
      // copy.
      db.execSQL("DELETE FROM " + newTableName + ";");
      migrateRows(db, newTableName, oldVersion);
      db.execSQL("DROP TABLE user_info");
      db.execSQL("ALTER TABLE " + newTableName + " RENAME TO user_info");
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version == 136) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "user_id INTEGER," +
              "name TEXT," +
              "email TEXT);");

      // This layout has no primary key, so this plain index is what serves lookups by user_id.
      db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" +
              "user_id);");
      return;
    } else if (version == 86) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "user_id INTEGER PRIMARY KEY," +
              "name TEXT," +
              "email TEXT);");

      db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" +
              "user_id);");
      return;
    } else if (version == 90) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "user_id INTEGER," +
              "name TEXT," +
              "email TEXT);");

      db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" +
              "user_id);");
      return;
    }
    throw new RuntimeException("Please write the upgrade routine for version:" +
            version);
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    if (oldVersion == 90) {
      // Copies all three columns by position. The new table assigns its own rowids, so they need
      // not match the old ones. This matters because shared_nb stores user_info rowids in
      // user_row_id.
      String sql = "INSERT INTO " + newTableName + " SELECT " +
              "user_id, name, email FROM user_info";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
              oldVersion);
    }
  }
}
