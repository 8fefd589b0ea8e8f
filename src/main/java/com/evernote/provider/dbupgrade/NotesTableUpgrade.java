package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the notes table, which holds personal notes: their metadata, attributes, reminder dates and the values that sort them by title.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class NotesTableUpgrade {

  private static final String TABLE_NAME = "notes";

  private static final String COLUMNS = "guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class,note_share_date,note_share_key,creator_id,last_editor_id,conflict_guid,highest_service_level,titleQuality,note_restrictions,size,size_delta,state_mask,last_viewed,string_group,title_num_val";

  /** The columns after guid, shared with the linked_notes table. */
  static final String COLUMN_DEFINITIONS =
      "notebook_guid VARCHAR(36) NOT NULL,"
        + "title VARCHAR(255) NOT NULL,"
        + "content_length INTEGER NOT NULL,"
        + "content_hash char(16) NOT NULL,"
        + "created INTEGER NOT NULL,"
        + "updated INTEGER NOT NULL,"
        + "deleted INTEGER NOT NULL DEFAULT 0,"
        + "is_active INTEGER NOT NULL,"
        + "usn INTEGER NOT NULL,"
        + "cached INTEGER NOT NULL,"
        + "dirty INTEGER NOT NULL,"
        + "city TEXT,"
        + "state TEXT,"
        + "country TEXT,"
        + "subject_date INTEGER,"
        + "latitude REAL,"
        + "longitude REAL,"
        + "altitude REAL,"
        + "author TEXT,"
        + "source TEXT,"
        + "source_url TEXT,"
        + "source_app TEXT,"
        + "task_date INTEGER,"
        + "task_complete_date INTEGER,"
        + "task_due_date INTEGER,"
        + "place_name TEXT,"
        + "content_class TEXT,"
        + "note_share_date INTEGER,"
        + "note_share_key TEXT,"
        + "creator_id INTEGER DEFAULT 0,"
        + "last_editor_id INTEGER DEFAULT 0,"
        + "conflict_guid VARCHAR(36),"
        + "highest_service_level INTEGER,"
        + "titleQuality INTEGER,"
        + "note_restrictions INTEGER DEFAULT 0,"
        + "size INTEGER DEFAULT 0,"
        + "size_delta INTEGER DEFAULT 0,"
        + "state_mask INTEGER DEFAULT 0,"
        + "last_viewed INTEGER DEFAULT 0,"
        + "string_group TEXT DEFAULT NULL,"
        + "title_num_val INTEGER DEFAULT 0";

  private NotesTableUpgrade() {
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
        + "guid VARCHAR(36) PRIMARY KEY,"
        + COLUMN_DEFINITIONS
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
    db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (notebook_guid);");
    db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (content_class);");
    db.execSQL("CREATE INDEX IF NOT EXISTS notes_is_active ON " + tableName + " (is_active);");
    // The grouping columns follow the first character and the leading number of title,
    // through string_grouping_lookup, on every insert and on each change of the text.
    final String update =
        "UPDATE " + tableName + " SET string_group = (SELECT group_char FROM string_grouping_lookup WHERE start_char = substr(NEW.title, 1, 1)) WHERE " + tableName + ".guid = NEW.guid; " +
        "UPDATE " + tableName + " SET string_group = UPPER(substr(NEW.title, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND string_group IS NULL; " +
        "UPDATE " + tableName + " SET title_num_val = NEW.title * 1 WHERE " + tableName + ".guid = NEW.guid; ";
    db.execSQL("CREATE TRIGGER IF NOT EXISTS " + tableName + "_insert_string_group AFTER INSERT ON " + tableName
        + " FOR EACH ROW BEGIN " + update + " END;");
    db.execSQL("CREATE TRIGGER IF NOT EXISTS " + tableName + "_update_string_group AFTER UPDATE OF title ON " + tableName
        + " FOR EACH ROW BEGIN " + update + " END;");
  }
}
