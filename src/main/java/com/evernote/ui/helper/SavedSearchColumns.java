/*
 * Holds the three column names type, name and query as an array.
 */
package com.evernote.ui.helper;

public final class SavedSearchColumns {
    public static final String COLUMNS[] = new String[]{ "type", "name", "query"};
}
