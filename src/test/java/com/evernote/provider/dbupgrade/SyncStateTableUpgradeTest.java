/*
 * Checks that creating the sync-state table on an empty database leaves exactly one row, with usn,
 * business_usn and msg_max_event_id all zero.
 */
package com.evernote.provider.dbupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncStateTableUpgradeTest {

  @Test
  public void createTableHoldsOneZeroedSyncStateRow() {
    // A null path gives an in-memory database, so each run starts empty and leaves nothing on
    // disk.
    SQLiteDatabase db = SQLiteDatabase.create(null);
    SyncStateTableUpgrade.createTable(db);
    // Columns are named in the query, so getInt(0), getInt(1) and getInt(2) below read usn,
    // business_usn and msg_max_event_id in that order.
    try (Cursor c = db.rawQuery("SELECT usn, business_usn, msg_max_event_id FROM usn_state", null)) {
      assertEquals(1, c.getCount());
      assertTrue(c.moveToFirst());
      assertEquals(0, c.getInt(0));
      assertEquals(0, c.getInt(1));
      assertEquals(0, c.getInt(2));
    } finally {
      // The cursor is closed by try-with-resources first, then the database in finally, so a
      // failed assertion still releases both.
      db.close();
    }
  }
}
