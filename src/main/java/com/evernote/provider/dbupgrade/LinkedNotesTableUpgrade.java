package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the linked_notes table, which holds notes of linked and business notebooks, one row a note and linked notebook.
 * An upgrade rebuilds the table under a temporary name, copies the rows across and renames it back.
 */
public final class LinkedNotesTableUpgrade {

  private static final String TABLE_NAME = "linked_notes";

  private static final String COLUMNS = "guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class,note_share_date,note_share_key,creator_id,last_editor_id,conflict_guid,highest_service_level,titleQuality,note_restrictions,size,state_mask,last_viewed,string_group,title_num_val,linked_notebook_guid";

  private LinkedNotesTableUpgrade() {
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
        + "guid VARCHAR(36),"
        + NotesTableUpgrade.COLUMN_DEFINITIONS + ","
        + "linked_notebook_guid VARCHAR(36) NOT NULL,"
        + "PRIMARY KEY (linked_notebook_guid,guid)"
        + ");");
    if (tableName.equals(TABLE_NAME)) {
      createIndexesAndTriggers(db, tableName);
    }
  }

  private static void createIndexesAndTriggers(final SQLiteDatabase db, String tableName) throws SQLException {
    db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON " + tableName + " (linked_notebook_guid);");
    db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " + tableName + " (content_class);");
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
