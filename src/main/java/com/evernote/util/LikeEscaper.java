/*
 * Prefixes each backslash, percent and underscore with a backslash so the text matches literally
 * in a LIKE pattern.
 */
package com.evernote.util;

public class LikeEscaper {
    public static final char[] RESERVED_CHARS = new char[]{'\\', '%', '_'};

    public static String escapeLikePattern(String pattern) {
        char[] reservedChars = RESERVED_CHARS;
        int length = reservedChars.length;

        // The backslash comes first in RESERVED_CHARS so escapes added for % and _ are not escaped
        // again: a%_b becomes a\%\_b.
        for(int i = 0; i < length; ++i) {
            char c = reservedChars[i];
            String cString = String.valueOf(c);
            pattern = pattern.replace(cString, "\\" + cString);
        }

        return pattern;
    }
}
