package com.evernote.note.composer.draft;

import java.util.Map;

/**
 * Thrown by {@link MetaInfo#validate()}: the fields and the app data keys whose values are not
 * allowed, each with what is wrong with it.
 */
public class MetaInfoException extends Exception {

    /** What is wrong with a value. */
    public enum Problem {
        INVALID_LENGTH,
        REGEX_MISMATCH,
        INVALID_APP_DATA_LENGTH,
        APP_DATA_REGEX_MISMATCH
    }

    public MetaInfoException(Map<MetaInfo.Field2, Problem> fieldProblems, Map<String, Problem> appDataProblems) {
        super("invalid note metadata: fields " + fieldProblems + ", app data " + appDataProblems);
    }
}
