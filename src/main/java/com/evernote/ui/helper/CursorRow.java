/*
 * Copies the current row of a Cursor into plain Java objects, so the row outlives the cursor.
 * CONVERTER lets query code turn each row into a CursorRow. Integers are kept as Long and floats
 * as Double. Blobs go to a separate array, and every other column type is read as a string.
 */
package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.sync.query.CursorConverter;

public class CursorRow {
    public static final CursorConverter<CursorRow> CONVERTER = new CursorConverter() {
        @Override
        @Nullable
        public Object convert(@NonNull Cursor cursor) {
            return CursorRow.fromCursor(cursor);
        }
    };

    private Object[] values;
    private byte[][] blobs;

    private CursorRow() {}

    protected static CursorRow fromCursor(Cursor cursor) {
        int columnCount = cursor.getColumnCount();
        CursorRow result = new CursorRow();
        result.values = new Object[columnCount];
        for(int i = 0; i < columnCount; ++i) {
            switch(cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    result.values[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    result.values[i] = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                default:
                    result.values[i] = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    // The blob array is created only when the first blob column appears and is
                    // indexed by column. Non-blob slots in it stay null, and so does the values
                    // slot of each blob column.
                    if(result.blobs == null) {
                        result.blobs = new byte[columnCount][];
                    }
                    result.blobs[i] = cursor.getBlob(i);
                    break;
            }
        }
        return result;
    }

    public int getInt(int index) {
        // Expects an integer column; the stored Long is narrowed by intValue, so 4294967297
        // becomes 1.
        return ((Long)values[index]).intValue();
    }

    public String getString(int index) {
        return (String)values[index];
    }
}
