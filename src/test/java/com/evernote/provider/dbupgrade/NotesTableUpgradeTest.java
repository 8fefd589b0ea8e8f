/*
 * Works on an in-memory SQLite database that already holds the character grouping lookup, which
 * the notes table uses to fill each note's string group and leading-number value from its title.
 * One test creates the notes table fresh and checks both values on insert and again after a title
 * update. The other builds an older notes layout without those columns, upgrades it, and checks
 * that an existing row keeps its values and reads 0 from the new columns.
 */
package com.evernote.provider.dbupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTableUpgradeTest {
  private SQLiteDatabase db;

  @Before
  public void setUp() {
    // A null path gives an in-memory database, which is gone once tearDown closes it.
    db = SQLiteDatabase.create(null);
    // The lookup of a character to its group, such as 'é' to 'E' and '1' to '#'.
    StringGroupingLookupTableUpgrade.createTable(db);
  }

  @After
  public void tearDown() {
    db.close();
  }

  private static ContentValues note(String guid, String title) {
    ContentValues values = new ContentValues();
    values.put("guid", guid);
    values.put("notebook_guid", "nb");
    values.put("title", title);
    values.put("content_length", 0);
    values.put("content_hash", "h");
    values.put("created", 1L);
    values.put("updated", 2L);
    values.put("is_active", 1);
    values.put("usn", 5);
    values.put("cached", 0);
    values.put("dirty", 0);
    return values;
  }

  private String[] groupOf(String guid) {
    // Returns the note's string group and leading-number value as strings, and fails the test if
    // no row has the guid.
    try (Cursor c = db.rawQuery("SELECT string_group, title_num_val FROM notes WHERE guid=?", new String[]{guid})) {
      assertTrue(c.moveToFirst());
      return new String[]{c.getString(0), c.getString(1)};
    }
  }

  @Test
  public void notesAreGroupedByTheFirstCharacterAndLeadingNumberOfTheirTitle() {
    NotesTableUpgrade.createTable(db);
    db.insertOrThrow("notes", null, note("a", "éclair"));
    db.insertOrThrow("notes", null, note("b", "12 apples"));
    assertEquals("E", groupOf("a")[0]);
    assertEquals("#", groupOf("b")[0]);
    // The digits 12 at the start of the title become the title's number value.
    assertEquals("12", groupOf("b")[1]);

    ContentValues renamed = new ContentValues();
    renamed.put("title", "zebra");
    db.update("notes", renamed, "guid=?", new String[]{"b"});
    // Renaming recomputes both values: "zebra" starts with z and is grouped as Z, and having no
    // leading number it gets 0.
    assertEquals("Z", groupOf("b")[0]);
    assertEquals("0", groupOf("b")[1]);
  }

  @Test
  public void upgradeKeepsTheRowsOfAnOlderLayout() {
    // An older notes layout with only the base columns, lacking the grouping, deleted and
    // note_restrictions columns.
    db.execSQL("CREATE TABLE notes (guid VARCHAR(36) PRIMARY KEY, notebook_guid VARCHAR(36) NOT NULL,"
        + "title VARCHAR(255) NOT NULL, content_length INTEGER NOT NULL, content_hash char(16) NOT NULL,"
        + "created INTEGER NOT NULL, updated INTEGER NOT NULL, is_active INTEGER NOT NULL,"
        + "usn INTEGER NOT NULL, cached INTEGER NOT NULL, dirty INTEGER NOT NULL);");
    db.insertOrThrow("notes", null, note("a", "kept"));

    // Upgrades from version 136. The existing row must keep its title and usn 5, and the new
    // columns must read 0.
    NotesTableUpgrade.upgrade(db, 136);

    try (Cursor c = db.rawQuery("SELECT title, usn, deleted, note_restrictions FROM notes WHERE guid='a'", null)) {
      assertTrue(c.moveToFirst());
      assertEquals("kept", c.getString(0));
      assertEquals(5, c.getInt(1));
      assertEquals(0, c.getInt(2));
      assertEquals(0, c.getInt(3));
    }
  }
}
