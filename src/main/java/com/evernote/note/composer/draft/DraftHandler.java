package com.evernote.note.composer.draft;

import com.evernote.account.Note;

import java.io.IOException;
import java.util.List;

/**
 * Callbacks through which a Draft gets its content, resources and tags, and reports state changes
 * while it is saved.
 */
public interface DraftHandler {
    boolean isComplete();

    List<DraftResource> getDraftResources();

    List<String> getTags();

    boolean isSyncable();

    String readEnml() throws IOException;

    void flush();

    void update(String contentHash, String contentClass, boolean simpleRichText);

    /**
     * Decides which side wins when the server has a different version of the note.
     */
    Draft.ConflictResponse resolveConflict(Note note);

    UriPair toContent() throws IOException;

    void reset();

    void attach(MetaInfo metaInfo);

    void setSyncNeeded(boolean syncNeeded);

    void detach(MetaInfo metaInfo);

    /** Whether the note changed since it was opened; a stored note that did not is not saved again. */
    default boolean isContentChanged() {
        return true;
    }
}
