/*
 * Creates and migrates the SQLite table that holds saved search definitions. A fresh install calls
 * createTable, which builds the version-136 layout under the live name. upgrade acts only when the
 * old version is 93. It builds a copy table, copies rows into it, drops the original and renames
 * the copy into its place. Any other old version leaves the table untouched.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.logging.tagged.TaggedLogger;

public class SearchDefinitionsTableUpgrade {

  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SearchDefinitionsTableUpgrade.class);

  /**
   * Uses a plain CREATE TABLE with no IF NOT EXISTS, so this fails if search_definitions already
   * exists.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "search_definitions", 136);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    if (oldVersion == 93) {
      createTable(db, "search_definitions_new", oldVersion);
      // The copy was just made by a plain CREATE TABLE, so it starts empty and this delete removes
      // nothing.
      db.execSQL("DELETE FROM search_definitions_new;");
      // Rows must be copied before the DROP that follows, because the drop discards the only
      // source of the data.
      migrateRows(db, "search_definitions_new", oldVersion);
      db.execSQL("DROP TABLE search_definitions");
      db.execSQL("ALTER TABLE " + "search_definitions_new" + " RENAME TO " + "search_definitions");
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) {
    if (version == 136) {
      String sql = "CREATE TABLE " + tableName + " (" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "grammar TEXT NOT NULL," +
          "words TEXT," +
          "type INTEGER NOT NULL DEFAULT 0," +
          "linked_notebook_guid VARCHAR(36)," +
          "usn INTEGER NOT NULL," +
          "is_business INTEGER NOT NULL DEFAULT 0);";

      db.execSQL(sql);
      return;
    }
    if (version == 93) {
      String sql = "CREATE TABLE " + tableName + " (" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "grammar TEXT NOT NULL," +
          "words TEXT," +
          "type INTEGER NOT NULL DEFAULT 0," +
          "linked_notebook_guid VARCHAR(36)," +
          "usn INTEGER NOT NULL," +
          "is_business INTEGER NOT NULL DEFAULT 0);";

      db.execSQL(sql);
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    if (oldVersion == 93) {
      // Only five columns are copied. _id is left out, so AUTOINCREMENT assigns fresh ids; an old
      // row with _id 7 may come back as 1. Every moved row gets is_business at its default of 0.
      String sql = "INSERT INTO " + newTableName + "(" +
          "grammar, words, type, linked_notebook_guid, usn" +
          ") SELECT " +
          "grammar, words, type, linked_notebook_guid, usn" +
          " FROM " + "search_definitions";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
          oldVersion);
    }
  }
}
