/*
 * Counts linked notebook rows. The constructor points the inherited list at the linked notebooks
 * URI and sets the inherited note count and size columns to their "/false" variants.
 * queryCount(true) defers to the superclass count. queryCount(false) prefers the row count of an
 * open cursor, then falls back to a provider query on the "count/false" path, and returns 0 when
 * there is no row or an error occurs.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

public class NoteCountList extends NoteListCursorAdapter {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteCountList.class);

    public NoteCountList(@NonNull AbstractAccount account) {
        super(account);
        uri = NoteProviderUris.LinkedNotebooks.linkedNotebooks;
        noteCountColumn = "notecount/false";
        sizeColumn = "size/false";
    }

    public int queryCount(boolean includeTrash) {
        if (includeTrash) {
            return super.queryCount();
        }
        // A closed or missing cursor, or a failing getCount, falls through to the provider query
        // below.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                LOG.error("getCount() failed mCursor: ", e);
            }
        }
        // includeTrash is always false by this point, so the path built here is uri/count/false.
        Uri uri1 = includeTrash ? uri.buildUpon().appendEncodedPath("count").build() :
                uri.buildUpon().appendEncodedPath("count/false").build();
        Cursor c = null;
        try {
            c = account.getNotebookProvider().query(uri1, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // The count is read from the first column of the first row.
                return c.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed " , e);
        } finally {
            // The temporary cursor is closed on every path, including the early return of the
            // count.
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }
}
