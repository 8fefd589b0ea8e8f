package com.evernote.provider;

import android.database.MatrixCursor;

/** The one-row, one-column answer of a note's snippet text query (snippet). */
class SingleStringCursor extends MatrixCursor {
    static final String[] COLUMNS = {"snippet"};

    SingleStringCursor(NoteQueryHelper helper, String snippet) {
        super(COLUMNS, 1);
        addRow(new Object[]{snippet});
    }
}
