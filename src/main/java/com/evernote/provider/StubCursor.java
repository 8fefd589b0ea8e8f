/*
 * A read-only cursor base with no columns, whose getters return null, zero or false. Subclasses
 * supply getCount, which AbstractCursor uses to bound cursor moves.
 */
package com.evernote.provider;

import android.database.AbstractCursor;

public abstract class StubCursor extends AbstractCursor {

    @Override
    public String[] getColumnNames() {
        return new String[0];
    }

    @Override
    public String getString(int i) {
        return null;
    }

    @Override
    public short getShort(int i) {
        return 0;
    }

    @Override
    public int getInt(int i) {
        return 0;
    }

    @Override
    public long getLong(int i) {
        return 0;
    }

    @Override
    public float getFloat(int i) {
        return 0;
    }

    @Override
    public double getDouble(int i) {
        return 0;
    }

    @Override
    public boolean isNull(int i) {
        // Reports every value as non-null, even though getString returns null.
        return false;
    }

}
