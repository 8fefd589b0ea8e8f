/*
 * Supplies a note's content, resources and metadata from row 0 of a NoteListHelper and the
 * account's linked-note provider. The constructor loads the draft MetaInfo for the note guid. When
 * the account exists and the draft has a non-empty guid, it then overwrites the draft's highest
 * service level with the value the note helper has stored. loadResources reads the note stream,
 * extracts resource hashes from its ENML and queries the matching draft resources. It keeps that
 * list until a forced reload.
 */
package com.evernote.note;

import android.content.Context;

import com.evernote.bezier.ClientUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.enml.EnmlConverter;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.MetaInfoLoader;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.ErrorReporter;
import com.evernote.util.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CommonEditorContentSource extends NoteContentSource {
    protected static final TaggedLogger logger = TaggedLogger.forClass(CommonEditorContentSource.class);
    protected final NoteListHelper editor;
    /**
     * Resources from the last load; null until loadResources first runs, and replaced only when
     * the cache is empty or forceReload is true.
     */
    private List<DraftResource> cachedResources;
    private MetaInfo draft;

    public CommonEditorContentSource(Context ctx, NoteListHelper editor, boolean forceProbeHighestLevelFromServer) {
        // The guid from column 0 of row 0 becomes draftId, and the helper's linked flag becomes
        // readOnly in the base class.
        super(ctx, editor.getString(0, 0), editor.isLinked());
        this.editor = editor;
        draft = MetaInfoLoader.tryGetMetaInfo(editor.getAccount(), draftId, editor.isLinked(),
                forceProbeHighestLevelFromServer, false);
        if (editor.getAccount() != null && draft != null && !StringUtils.isNullOrEmpty(draft.getGuid())) {
            // A null result leaves the service level supplied by MetaInfoLoader unchanged.
            Integer priority = editor.getAccount().getNoteHelper().getHighestServiceLevel(draft.getGuid(), editor.isLinked());
            if (priority != null) {
                draft.setHighestServiceLevel(priority);
            }
        }
    }

    @Override
    public List<DraftResource> loadResources(boolean forceReload) throws IOException {
        if (cachedResources == null || forceReload) {
            List<DraftResource> resources;
            Reader reader = openReader();
            try {
                List<String> hashes = new EnmlConverter().getResourceHashes(reader);
                resources = ClientUtils.queryDraftResources(editor.getAccount(), draftId, editor.isLinked(), hashes,
                        new DraftResourceConverter(this));
            } finally {
                // Closed in finally so the reader is released even when hash parsing or the query
                // throws; in that case the cache is not touched and the previous list stays.
                reader.close();
            }
            cachedResources = resources;
        }
        return cachedResources;
    }

    @Override
    protected Reader openReader() throws IOException {
        // Opens a fresh note stream on every call, so the caller owns the returned reader and must
        // close it.
        return new InputStreamReader(editor.getAccount().getLinkedNoteProvider().openNoteStream(draftId, readOnly));
    }


    @Override
    public ContentClass getNoteLink() {
        ContentClass ret = editor.getContentClassType(0);
        // When row 0 has no content class, one is derived from its source app instead.
        if (ret.isEmpty()) {
            return ContentClass.fromPenultimate(editor.getSourceApp(0));
        }
        return ret;
    }

    @Override
    public String getTitle() {
        return editor.getNotebookGuid(0);
    }

    @Override
    public ArrayList<String> getTagNames() {
        return editor.getTagsAt(0);
    }

    @Override
    public boolean isEncrypted() {
        // The result is always true; when ActivityRouter reports the user is not unlocked, an
        // error is also logged and a RuntimeException reported, but the return value does not
        // change.
        if (!ActivityRouter.isUserUnlocked()) {
            logger.error("Something's wrong, we should use this only for Common editor", null);
            ErrorReporter.reportException(new RuntimeException("We should use this only for CE"));
        }
        return true;
    }

    @Override
    public MetaInfo getDraft() {
        return draft;
    }
}
