/*
 * Adapts a Draft to the NoteContentSource interface by delegating each accessor to the draft or
 * its MetaInfo. The base draftId and readOnly come from the MetaInfo guid and linked flag.
 * getSourceDraft exposes the wrapped draft itself.
 */
package com.evernote.note;

import android.content.Context;

import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.broadcast.ContentClass;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DraftNoteContentSource extends NoteContentSource {
    private final Draft draft;

    public DraftNoteContentSource(Context ctx, Draft draft) {
        super(ctx, draft.getMetaInfo().getGuid(), draft.getMetaInfo().isLinked());
        this.draft = draft;
    }

    @Override
    public List<DraftResource> loadResources(boolean forceReload) throws IOException {
        // Any caching is left to the Draft; forceReload is passed through unchanged.
        return draft.getResources(forceReload);
    }

    @Override
    protected Reader openReader() throws IOException {
        return draft.openContentReader(false);
    }

    @Override
    public ContentClass getNoteLink() {
        return draft.getMetaInfo().getContentClass();
    }

    @Override
    public String getTitle() {
        return draft.getMetaInfo().getNotebookGuid();
    }

    @Override
    public ArrayList<String> getTagNames() {
        return draft.getTags();
    }

    @Override
    public boolean isEncrypted() {
        // Reported encryption here is the draft's simple-rich-text flag.
        return draft.isSimpleRichText();
    }

    @Override
    public MetaInfo getDraft() {
        return draft.getMetaInfo();
    }

    public Draft getSourceDraft() {
        return draft;
    }
}
