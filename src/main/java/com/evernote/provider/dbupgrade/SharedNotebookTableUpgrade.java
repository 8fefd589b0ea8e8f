/*
 * Creates and migrates the table that links shared notebooks to users by a notebook guid plus a
 * user reference. upgrade takes one step per old version. Version 86 creates the first layout,
 * versions 90 and 103 rebuild the table through a copy with a new column layout, and version 101
 * deletes the current account's rows. Version 90 joins against user_info, so that table must
 * already hold the user_id values. Other versions do nothing here.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

public class SharedNotebookTableUpgrade {

  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SharedNotebookTableUpgrade.class);

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "shared_nb", 136);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    String newTableName;
    if (oldVersion == 86) {
      createTable(db, "shared_nb", oldVersion);
    } else if (oldVersion == 90) {
      newTableName = "shared_nb_new";
      createTable(db, newTableName, oldVersion);
      // CREATE TABLE IF NOT EXISTS can reuse a copy left by an earlier run, so any stale rows are
      // cleared before the migration.
      db.execSQL("DELETE FROM " + newTableName + ";");
      migrateRows(db, newTableName, oldVersion);
      db.execSQL("DROP TABLE shared_nb");
      db.execSQL("ALTER TABLE " + newTableName + " RENAME TO shared_nb");
    } else if (oldVersion == 101) {
      AbstractAccount accountInfo = AppLocator.accountManager().getCurrentAccount();
      LOGGER.debug("accountInfo not null, removing rows from SharedNotebookTable with " +
          "current user's rowId", null);
      // Finds the user_info rowid for the current account's user id. A result of -1 means there is
      // no such row, and then nothing is deleted.
      long rowId = accountInfo.getSharedNotebookProvider().getUserRowId(db, accountInfo.getUserId());
      if (rowId != -1L) {
        // Removes the user's shared-notebook rows by user_row_id first, then the user_info row by
        // user_id. Both use bound arguments.
        db.delete("shared_nb", "user_row_id = ?", new String[]{String.valueOf(rowId)});
        db.delete("user_info", "user_id = ?", new String[]{String.valueOf(accountInfo
            .getUserId())});
      }

    } else if (oldVersion == 103) {
      newTableName = "shared_nb_new";
      createTable(db, newTableName, oldVersion);
      db.execSQL("DELETE FROM " + newTableName + ";");
      migrateRows(db, newTableName, oldVersion);
      db.execSQL("DROP TABLE shared_nb");
      db.execSQL("ALTER TABLE " + newTableName + " RENAME TO shared_nb");
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) throws
      SQLException {
    // Each branch builds a table plus an index on its notebook column, and versions 136 and 103
    // share a layout. Any other version throws, so upgrade must only pass 86, 90 or 103 here.
    if (version == 136) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "notebook_guid VARCHAR(36)," +
          "user_row_id TEXT," +
          "PRIMARY KEY (notebook_guid,user_row_id));");

      String sql = "CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + tableName + " (" +
          "notebook_guid);";
      db.execSQL(sql);
      return;
    } else if (version == 86) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "linked_notebook_guid VARCHAR(36)," +
          "user_id TEXT," +
          "PRIMARY KEY (linked_notebook_guid,user_id));");

      String sql = "CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + tableName + " (" +
          "linked_notebook_guid);";
      db.execSQL(sql);
      return;
    } else if (version == 90) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "linked_notebook_guid VARCHAR(36)," +
          "user_row_id TEXT," +
          "PRIMARY KEY (linked_notebook_guid,user_row_id));");

      String sql = "CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + tableName + " (" +
          "linked_notebook_guid);";
      db.execSQL(sql);
      return;
    } else if (version == 103) {
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "notebook_guid VARCHAR(36)," +
          "user_row_id TEXT," +
          "PRIMARY KEY (notebook_guid,user_row_id));");

      String sql = "CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + tableName + " (" +
          "notebook_guid);";
      db.execSQL(sql);
      return;
    }
    throw new RuntimeException("Please write the upgrade routine for version:" +
        version);
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    if (oldVersion == 90) {

      // The positional insert fills linked_notebook_guid, then user_row_id, with the user_info
      // rowid found by matching user_id. Because this is an INNER JOIN, a shared row whose user_id
      // has no user_info match is not carried over.
      String sql = "INSERT INTO " + newTableName + " SELECT " +
          "snb.linked_notebook_guid, " +
          "ui.rowid " +
          "FROM shared_nb snb " +
          "INNER JOIN user_info ui ON snb.user_id=ui.user_id";
      db.execSQL(sql);
    } else if (oldVersion == 103) {

      // SELECT * maps columns by position. The first column of the version-90 layout,
      // linked_notebook_guid, therefore lands in notebook_guid, and user_row_id carries over
      // unchanged.
      String sql = "INSERT INTO " + newTableName + " SELECT " +
          " * " +
          "FROM shared_nb";
      db.execSQL(sql);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
          oldVersion);
    }
  }
}
