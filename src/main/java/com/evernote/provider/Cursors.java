/*
 * A shared cursor with no rows, built on StubCursor.
 */
package com.evernote.provider;

import android.database.Cursor;

public class Cursors {

    public static final Cursor EMPTY_CURSOR = new StubCursor() {
        @Override
        public int getCount() {
            return 0;
        }
    };

}
