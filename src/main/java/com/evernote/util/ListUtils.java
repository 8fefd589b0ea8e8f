package com.evernote.util;

import java.util.List;

/** Helpers for lists. */
public final class ListUtils {

    private ListUtils() {
    }

    /** Whether the position is an index of the list; a null list has none. */
    public static boolean isIndexValid(int position, List<?> list) {
        return list != null && position >= 0 && position < list.size();
    }
}
