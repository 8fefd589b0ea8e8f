package com.evernote.links;

import java.util.regex.Pattern;

/**
 * Checks the href of a link in ENML: an absolute URL, a scheme (letter, then letters, digits, "+",
 * "-" or ".") followed by ":" and no whitespace or control characters.
 */
public final class HrefValidator {

    private static final Pattern VALID_HREF = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:[^\\s\\p{Cc}]*$");

    private HrefValidator() {
    }

    public static boolean isValid(String href) {
        return href != null && VALID_HREF.matcher(href).matches();
    }
}
