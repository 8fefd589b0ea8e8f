/*
 * Builds a lookup table that maps single characters to a group character: a letter's base
 * upper-case form, or "#" for anything that is not a letter. createTable makes the table and fills
 * it at once. An upgrade from 118 does the same on the live name. The rows depend on the device's
 * default locale at build time, because upper-casing uses that locale.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.NoteListHelper;

import java.text.Normalizer;
import java.util.Locale;

public class StringGroupingLookupTableUpgrade {

  final static TaggedLogger LOGGER = TaggedLogger.forClass(NoteListHelper.class);


  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "string_grouping_lookup", 136);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    if (oldVersion == 118) {
      String newTablename = "string_grouping_lookup";
      createTable(db, newTablename, oldVersion);
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version == 136) {
      String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "start_char TEXT PRIMARY KEY," +
          "group_char TEXT);";
      db.execSQL(sql);
      fillInTable(db, tableName);
      return;
    }
    if (version == 118) {
      String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
          "start_char TEXT PRIMARY KEY," +
          "group_char TEXT);";
      db.execSQL(sql);
      fillInTable(db, tableName);
      return;
    }
    throw new RuntimeException("Please write the upgrade routine for version:" +
        version);
  }

  private static void fillInTable(SQLiteDatabase db, String tableName) {
    // IF NOT EXISTS may keep a table that is already filled. Since start_char is the primary key,
    // re-inserting the same characters would collide, so all rows are cleared first.
    db.delete(tableName, null, null);

    long buildStartTime = System.currentTimeMillis();
    // Each pair is an inclusive code-point range, scanned one value at a time. Every bound is
    // below 65536, so the char cast on each value keeps it whole.
    int[][] unicodeRanges = new int[][]{{33, 126}, {161, 255}, {256, 383}, {384, 591}, {688, 767}, {768, 879}, {880, 1023}, {1024, 1279}, {1280, 1327}, {1328, 1423}, {1424, 1535}, {1536, 1791}};
    try {
      // All inserts share one transaction. endTransaction in finally rolls everything back if a
      // step throws before setTransactionSuccessful.
      db.beginTransaction();
      ContentValues values = new ContentValues(2);
      Locale locale = Locale.getDefault();
      int unicodeRangesLength = unicodeRanges.length;
      for (int i = 0; i < unicodeRangesLength; i++) {
        int[] unicodeRange = unicodeRanges[i];
        int n = unicodeRange[0];
        int rangeMax = unicodeRange[1];
        while (n <= rangeMax) {
          // Skip undefined code points
          if (Character.isDefined(n)) {
            String start = Character.toString((char) n);
            String groupChar = Normalizer.normalize(start, Normalizer.Form.NFD);
            // The group is the first UTF-16 unit after NFD and upper-casing in the default locale.
            // For example, 'a' gives "A" and gets a row, while 'A' maps to itself and is skipped.
            groupChar = groupChar.substring(0, 1).toUpperCase(locale);
            // Only the first UTF-16 unit is tested, so 'é' decomposes to 'e' plus an accent,
            // upper-cases to "E", and gets a row mapping é to E.
            if (Character.isLetter(groupChar.charAt(0))) {
              if (groupChar.equals(start)) {
                // A letter that already is its own group needs no row
                n++;
                continue;
              }
            } else {
              // Non-letters such as '5' or '!' all fall into the single group "#".
              groupChar = "#";
            }
            // The same ContentValues is reused for each row; both keys are overwritten before each
            // insert.
            values.put("start_char", start);
            values.put("group_char", groupChar);
            db.insert(tableName, null, values);
          }
          n++;
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    LOGGER.info("Time to build string group table: " + (System.currentTimeMillis() - buildStartTime), null);
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldVersion) {
    if (oldVersion == 118) {
      // Nothing to be done really
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" +
          oldVersion);
    }
  }
}
