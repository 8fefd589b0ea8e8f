package com.evernote.provider.dbupgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The columns of a table as the database holds it, for the upgrades that copy rows into a new
 * layout.
 */
final class TableColumns {

  private TableColumns() {
  }

  /**
   * The columns of {@code wanted} (comma separated) that the table has, comma separated in the
   * same order; null if the table does not exist or shares none of them.
   */
  static String shared(SQLiteDatabase db, String table, String wanted) {
    final Set<String> existing = new HashSet<>();
    try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
      final int nameIndex = c.getColumnIndexOrThrow("name");
      while (c.moveToNext()) {
        existing.add(c.getString(nameIndex));
      }
    }
    final List<String> shared = new ArrayList<>();
    for (String column : wanted.split(",")) {
      if (existing.contains(column)) {
        shared.add(column);
      }
    }
    return shared.isEmpty() ? null : TextUtils.join(",", shared);
  }

  /**
   * Copies the rows of {@code table} into {@code newTable}, which has the new layout, in the
   * columns of {@code wanted} that both hold, then drops {@code table} and gives {@code newTable}
   * its name.
   */
  static void copyAndRename(SQLiteDatabase db, String table, String newTable, String wanted) {
    db.execSQL("DELETE FROM " + newTable + ";");
    final String shared = shared(db, table, wanted);
    if (shared != null) {
      db.execSQL("INSERT INTO " + newTable + " (" + shared + ") SELECT " + shared + " FROM " + table + ";");
    }
    db.execSQL("DROP TABLE IF EXISTS " + table);
    db.execSQL("ALTER TABLE " + newTable + " RENAME TO " + table);
  }
}
