/*
 * Creates and migrates the table of past search queries. createTable builds the version-136 layout
 * under the live name. An upgrade from version 93 builds a copy table, moves query and updated
 * into it, drops the original and renames the copy. Because of UNIQUE (query,is_business) ON
 * CONFLICT REPLACE, inserting the same query and flag again replaces the older row instead of
 * failing.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.logging.tagged.TaggedLogger;

public class SearchHistoryTableUpgrade {

  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SearchHistoryTableUpgrade.class);

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "search_history", 136);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    if (oldVersion == 93) {
      createTable(db, "search_history_new", oldVersion);
      db.execSQL("DELETE FROM search_history_new;");
      migrateRows(db, "search_history_new", oldVersion);
      db.execSQL("DROP TABLE search_history");
      db.execSQL("ALTER TABLE search_history_new RENAME TO search_history");
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) {
    if (version == 136) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "query TEXT NOT NULL," +
          "is_business INTEGER DEFAULT 0," +
          "updated INTEGER," +
          "UNIQUE (query,is_business) ON CONFLICT REPLACE);");
    } else if (version == 93) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "query TEXT NOT NULL," +
          "is_business INTEGER DEFAULT 0," +
          "updated INTEGER," +
          "UNIQUE (query,is_business) ON CONFLICT REPLACE);");
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    if (oldVersion == 93) {
      // is_business is not copied, so every moved row takes the default 0. Two old rows with the
      // same query collide on (query, 0), and the one inserted later replaces the earlier one.
      db.execSQL("INSERT INTO " + newTableName + "(query, updated) SELECT " +
          "query, updated FROM search_history");
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
          oldVersion);
    }
  }
}
