package com.evernote.publicinterface.source;

import com.evernote.publicinterface.broadcast.BroadcastKeys;

/**
 * Values of a new-note intent's "SOURCE" extra: where the note is created from.
 */
public final class NoteCreationSource {

    /** A note started from an app link. */
    public static final String DEEP_LINK = "deepLink";

    /** A note started as a super note. */
    public static final String SUPER_NOTE = BroadcastKeys.SUPER_NOTE;

    private NoteCreationSource() {
    }
}
