/*
 * Tests the per-account shortcut cache against shortcut rows written straight into the account's
 * database. refresh(false) loads those rows into the states map and the key list. The second test
 * walks the key list while clearing the cache at every step.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.room.types.NoteType;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutCacheTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /** An account whose shortcuts table holds the tags tag-1 and tag-2. */
    private static AbstractAccount accountWithTagShortcuts(int userId) throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(userId);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        for (int i = 1; i <= 2; i++) {
            ContentValues row = new ContentValues();
            row.put("shortcut_order", i);
            row.put("shortcut_type", NoteType.TAG.getValue());
            row.put("identifier", "tag-" + i);
            db.insertOrThrow("shortcuts", null, row);
        }
        return account;
    }

    @Test
    public void refreshReadsTheStoredShortcuts() throws Exception {
        ShortcutCache cache = new ShortcutCache(accountWithTagShortcuts(4811));

        cache.refresh(false);

        // A state key is the type's value, an underscore and the identifier; for a tag-type value
        // T, the first row's key is T_tag-1.
        assertTrue(cache.getStates().containsKey(NoteType.TAG.getValue() + "_tag-1"));
        assertEquals(2, cache.getShortcutKeys().size());
    }

    @Test
    public void keysHandedOutStayReadableWhileTheCacheIsCleared() throws Exception {
        ShortcutCache cache = new ShortcutCache(accountWithTagShortcuts(4812));
        cache.refresh(false);

        List<String> seen = new ArrayList<>();
        // Both keys must be seen even though clearCache runs after the first. So the returned key
        // collection has to stay iterable and complete after the cache is emptied. An exception or
        // a shortened walk fails the test.
        for (String key : cache.getShortcutKeys()) {
            seen.add(key);
            // as another thread clears the cache while this one walks the keys
            cache.clearCache();
        }

        assertEquals(2, seen.size());
    }
}
