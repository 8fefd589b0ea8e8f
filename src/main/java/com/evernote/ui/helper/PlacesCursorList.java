/*
 * A cursor list bound to the notes provider's places/non_null URI. countViaQuery reports the
 * number of entries, using the loaded cursor when one is open and otherwise running a separate
 * count query against the notebook provider.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;

public class PlacesCursorList extends CursorListBase {

    protected static final TaggedLogger logger = TaggedLogger.forClass(PlacesCursorList.class);

    protected Uri uri;

    public PlacesCursorList(@NonNull AbstractAccount account) {
        super(account);
        new ArrayList<>();
        uri = NoteProviderUris.Notes.notes.buildUpon().appendPath("places").appendPath("non_null").build();
    }
    /**
     * Retrieves the number of items in the {@link Cursor}
     * @return The number of items in the {@link Cursor}
     */
    public int countViaQuery() {
        // A count from an open cursor is preferred; if reading it throws, the error is logged and
        // the count query below is used instead.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                logger.e("getCount() failed mCursor: ", e);
            }
        }
        // Queries the URI with a trailing count segment and reads the first column of the first
        // row; the count cursor is always closed, and 0 is returned when there is no row or any
        // error occurs.
        Uri count = uri.buildUpon().appendPath("count").build();
        Cursor countCursor = null;
        try {
            countCursor = account.getNotebookProvider().query(count, null, null, null, null);
            if (countCursor != null && countCursor.moveToFirst()) {
                return countCursor.getInt(0);
            }
        } catch (Exception e) {
            logger.e("getCountBySql() : failed ", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return 0;
    }
}
