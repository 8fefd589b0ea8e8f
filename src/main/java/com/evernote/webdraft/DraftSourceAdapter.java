/*
 * Supplies a new-note draft with the data a NoteDraftSaver has gathered: its resource list, its
 * note content as the title, and its note XML. The XML is written to a temporary file, and the
 * draft receives that file's Uri.
 */
package com.evernote.webdraft;

import android.net.Uri;

import com.evernote.account.Note;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;

import app.text.TextHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

class DraftSourceAdapter extends DefaultDraftHandler {

    /**
     * The saver's fields are read on each call, so the draft sees the XML and resources as they
     * stand at that moment.
     */
    final NoteDraftSaver owner;

    DraftSourceAdapter(NoteDraftSaver saver) {
        super();
        owner = saver;
    }

    @Override // com.evernote.note.composer.draft.DefaultDraftHandler
    public Draft.ConflictResponse resolveConflict(Note conflict) {
        // Conflicts with an existing note get no response.
        return Draft.ConflictResponse.NO_RESPONSE;
    }

    @Override // com.evernote.note.composer.draft.DefaultDraftHandler
    public List<DraftResource> getDraftResources() {
        // Hands over the saver's own list rather than a copy, so attachments added there appear
        // here.
        return owner.resources;
    }

    @Override // com.evernote.note.composer.draft.DefaultDraftHandler
    public void attach(MetaInfo mi) {
        if (mi != null) {
            // The page's note content becomes the draft title; a null MetaInfo is ignored.
            mi.setTitle(owner.noteContent);
        }
    }

    @Override // com.evernote.note.composer.draft.DefaultDraftHandler
    public Uri getDraftUri() throws IOException {
        // The note XML is written to a temporary file that the draft is built from.
        File draftFile = new File(AppLocator.file().getTempDir(), TextHelpers.newBuilderWith("public_note_").append(System.currentTimeMillis()).append(".xml").toString());
        // Each call writes a new file named with the current time in milliseconds, as in
        // public_note_<millis>.xml.
        FileUtils2.writeStringToFile(draftFile.getAbsolutePath(), owner.noteXml);
        return Uri.fromFile(draftFile);
    }

    @Override // com.evernote.note.composer.draft.DefaultDraftHandler
    public List<String> getTags() {
        // No tags are supplied, as null rather than an empty list.
        return null;
    }
}
