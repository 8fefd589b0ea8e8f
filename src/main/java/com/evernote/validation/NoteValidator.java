package com.evernote.validation;

/**
 * The check of a note's content that the editor runs before a save: whether it may be saved as
 * it stands.
 */
public final class NoteValidator {

    public enum State {
        /** Not checked since the content last changed. */
        UNKNOWN,
        /** Being checked now. */
        PENDING,
        VALID,
        INVALID
    }

    /** The outcome of the last check. */
    public static final class Result {
        public final State state;

        public Result(State state) {
            this.state = state;
        }
    }

    private NoteValidator() {
    }
}
