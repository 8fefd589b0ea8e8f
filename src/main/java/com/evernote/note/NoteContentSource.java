/*
 * Base for note content sources: subclasses supply the reader, resources and metadata. getContent
 * reads the whole note text while an editing lock is held on draftId. getAllResources is
 * loadResources without forcing a reload, so it may return a cached list.
 */
package com.evernote.note;

import android.content.Context;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.util.FileUtils2;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public abstract class NoteContentSource {
    protected final String draftId;
    protected final boolean readOnly;

    static {
        TaggedLogger.forClass(NoteContentSource.class);
    }

    public abstract MetaInfo getDraft();

    public abstract boolean isEncrypted();

    public abstract ArrayList<String> getTagNames();

    public abstract String getTitle();

    public abstract ContentClass getNoteLink();

    protected abstract Reader openReader() throws IOException;

    public abstract List<DraftResource> loadResources(boolean forceReload) throws IOException;

    /**
     * ctx is not stored; only draftId and readOnly are kept.
     */
    protected NoteContentSource(Context ctx, String draftId, boolean readOnly) {
        super();
        this.draftId = draftId;
        this.readOnly = readOnly;
    }

    public List<DraftResource> getAllResources() throws IOException {
        return loadResources(false);
    }

    public String getContent() throws IOException {
        Reader inputStreamReader = null;
        try {
            // The lock is taken before the reader opens, and the finally block unlocks it even
            // when opening or reading throws.
            EditingSessionManager.getInstance().lockEditing(draftId);
            inputStreamReader = openReader();
            StringBuilder notecontent = FileUtils2.readReaderText(inputStreamReader);
            return notecontent.toString();
        } finally {
            if (inputStreamReader != null) {
                // Close errors are swallowed so they cannot replace the returned text or an
                // earlier exception, and the unlock below still runs.
                try {
                    inputStreamReader.close();
                } catch (Exception ignored) {
                }
            }
            EditingSessionManager.getInstance().unlockEditing(draftId);
        }
    }
}
