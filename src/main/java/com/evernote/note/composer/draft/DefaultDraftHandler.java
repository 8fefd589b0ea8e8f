/*
 * Supplies a do-nothing DraftHandler: content, ENML, tags and resources come back null, the draft
 * is always complete and syncable, and conflicts keep the local copy. Every update, attach,
 * detach, flush and reset call is ignored, so a subclass overrides only what it needs.
 */
package com.evernote.note.composer.draft;

import android.net.Uri;

import com.evernote.account.Note;

import java.io.IOException;
import java.util.List;

public class DefaultDraftHandler implements DraftHandler {
    @Override
    public UriPair toContent() throws IOException {
        // No content is returned unless a subclass overrides getDraftUri, because the base
        // getDraftUri returns null. The pair's second part is always null.
        return new UriPair(this.getDraftUri(), null);
    }

    public Uri getDraftUri() throws IOException {
        return null;
    }

    @Override
    public Draft.ConflictResponse resolveConflict(Note server) {
        // A server conflict never replaces the draft, because the local version is always kept.
        return Draft.ConflictResponse.TAKE_LOCAL;
    }

    @Override
    public void reset() {
    }

    @Override
    public void update(String checksum, String contentClass, boolean openClose) {
    }

    @Override
    public void detach(MetaInfo metaInfo) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void attach(MetaInfo metaInfo) {
    }

    @Override
    public String readEnml() throws IOException {
        return null;
    }

    @Override
    public void setSyncNeeded(boolean syncNeeded) {
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public boolean isSyncable() {
        return true;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        return null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
