/*
 * Tests a fluent SQLite query builder against an in-memory notes table that is rebuilt before each
 * test and closed after it. The tests read a sum and an ordered column through two different
 * spellings of the same clauses. They also check that no matching row gives an empty value and an
 * empty list, that setting a clause twice is refused, and that a limit is honoured. The last test
 * checks that a row the reactive stream cannot convert ends the stream with that error.
 */
package com.evernote.sync.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;
import io.reactivex.observers.TestObserver;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

  private SQLiteDatabase db;

  @Before
  public void setUp() {
    // A null cursor factory gives an in-memory database, so every test starts from the same three
    // rows and nothing is left on disk.
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE notes (guid TEXT, notebook_guid TEXT, size INTEGER)");
    // The sizes are chosen so that notebook nb1 sums to 100 + 250 = 350 and only n1 and n2 are
    // above 50.
    db.execSQL("INSERT INTO notes VALUES ('n1', 'nb1', 100), ('n2', 'nb1', 250), ('n3', 'nb2', 7)");
  }

  @After
  public void tearDown() {
    db.close();
  }

  @Test
  public void sumOfANotebookIsReadThroughTheOtherNamesOfTheClauses() {
    // SUM(size) over the nb1 rows yields 350; the -1 fallback would only appear if the fetch
    // produced no value at all.
    long size = Query.forTable("notes").select("SUM(size)").where("notebook_guid", "nb1")
        .fetch(db).convert(CursorConverter.LONG_CONVERTER).orElse(-1L);
    assertEquals(350L, size);

    // The bound argument "50" keeps n1 (100) and n2 (250) and drops n3 (7); descending guid order
    // puts n2 first.
    List<String> guids = Query.forTable("notes").columns("guid").where("size > ?").args("50")
        .orderBy("guid DESC").execute(db).toList(CursorConverter.STRING);
    assertEquals(Arrays.asList("n2", "n1"), guids);
  }

  @Test
  public void noRowGivesAnEmptyValueAndAnEmptyList() {
    Optional<String> none = Query.forTable("notes").select("guid").whereEquals("notebook_guid", "nb9")
        .fetch(db).first(CursorConverter.STRING_CONVERTER);
    assertFalse(none.isPresent());
    // An empty value answers single() with null rather than throwing.
    assertNull(none.single());
    assertTrue(Query.forTable("notes").whereEquals("guid", "x").execute(db).map(CursorConverter.STRING).isEmpty());
    assertEquals(0, Query.forTable("notes").whereEquals("guid", "x").execute(db).count());
  }

  @Test
  public void aClauseSetTwiceIsRefused() {
    try {
      // selection("guid=?") has already filled the selection, so where(...) must throw, and with
      // this exact message.
      Query.forTable("notes").selection("guid=?").where("notebook_guid", "nb1");
      fail("a second selection must be refused");
    } catch (IllegalStateException expected) {
      assertEquals("selection has already been set", expected.getMessage());
    }
    // With three rows present, setLimit(1) must cut the result down to a count of 1.
    Query.SqliteQuery limited = Query.forTable("notes").select("guid").setLimit(1);
    assertEquals(1, limited.execute(db).count());
  }

  @Test
  public void aRowThatCannotBeConvertedEndsTheStreamWithItsError() {
    // Ordered by guid, the first row is n1, so Long.valueOf throws at once; the observer records
    // NumberFormatException and never sees completion.
    TestObserver<Long> seen = Query.forTable("notes").select("guid").orderBy("guid")
        .observe(db, cursor -> Long.valueOf(cursor.getString(0))).test();
    seen.assertError(NumberFormatException.class);
    seen.assertNotComplete();
  }
}
