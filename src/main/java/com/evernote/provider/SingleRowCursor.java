package com.evernote.provider;

import android.database.MatrixCursor;

/**
 * The one-row answer of a note's snippet query: how many thumbnails the note shows (resource_count),
 * its snippet text and the mime type of its first resource (thumbnail_mime).
 */
class SingleRowCursor extends MatrixCursor {
    static final String[] COLUMNS = {"resource_count", "snippet", "thumbnail_mime"};

    SingleRowCursor(NoteQueryHelper helper, int thumbnailCount, String snippet, String mimeType) {
        super(COLUMNS, 1);
        addRow(new Object[]{thumbnailCount, snippet, mimeType});
    }
}
