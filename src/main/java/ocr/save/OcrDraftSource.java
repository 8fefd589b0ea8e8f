/*
 * Feeds a new-note draft with content and metadata taken from an OcrNoteSaver, through the
 * callbacks the draft handler invokes while saving. attach stores the draft guid, and getDraftUri
 * later uses it to locate the draft directory, so attach has to run first. ENML is rebuilt from
 * the saver on each request. Resources come straight from the saver's shared list. When the save
 * finishes, update hands the note guid to the emitter held by the callback, which completes the
 * Single started in OcrNoteSaver.saveNote.
 */
package ocr.save;

import android.content.Context;
import android.net.Uri;

import com.evernote.account.Note;
import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.FileUtils2;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

class OcrDraftSource extends DefaultDraftHandler {
    /**
     * Null until attach receives non-null meta info.
     */
    private String draftGuid;
    final OcrNoteSaver saver;
    final Context context;
    final SaveCallback callback;
    final AbstractAccount account;

    OcrDraftSource(OcrNoteSaver saver, Context context, SaveCallback saveCallback, AbstractAccount account) {
        this.saver = saver;
        this.context = context;
        this.callback = saveCallback;
        this.account = account;
    }

    /**
     * Requires the callback to be an OcrNoteSaver.SaveCallbackWrapper, because it is cast
     * directly. The error code and done flag are only logged, and the guid is passed on whatever
     * errorCode holds.
     */
    @Override
    public void update(String errorCode, String noteGuid, boolean done) {
        OcrNoteSaver.LOG.debug("onSaveFinish error=" + errorCode + ",noteGuid=" + noteGuid + ",done=" + done, null);
        ((OcrNoteSaver.SaveCallbackWrapper) callback).wrapped.onSuccess(noteGuid);
    }

    @Override
    public Draft.ConflictResponse resolveConflict(Note note) {
        OcrNoteSaver.LOG.debug(new StringBuilder().append("onConflictDetection ").append(note).toString(), null);
        // Conflicts are not handled here; NO_RESPONSE is returned for every note.
        return Draft.ConflictResponse.NO_RESPONSE;
    }

    @Override
    public String readEnml() throws IOException {
        String content = OcrNoteSaver.buildEnml(saver);
        OcrNoteSaver.LOG.debug("getSimpleRichTextContent ", null);
        return content;
    }

    @Override
    public List<String> getTags() {
        OcrNoteSaver.LOG.debug("getTags ", null);
        // Returning null means the draft gets no tags from this source.
        return null;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        OcrNoteSaver.LOG.debug("getResources ", null);
        // Same list object as the saver's drafts, which stays null when the saver was built
        // without images.
        return saver.drafts;
    }

    @Override
    public boolean isComplete() {
        OcrNoteSaver.LOG.debug("onSaveStart ", null);
        // Always reports the draft as incomplete; the method only logs.
        return false;
    }

    @Override
    public void attach(MetaInfo metaInfo) {
        OcrNoteSaver.LOG.debug(new StringBuilder().append("getMetaInfo metaInfo=").append(metaInfo).toString(), null);
        if (metaInfo == null) {
            return;
        }

        // Always applies the default OCR title from resources; the saver's own title is not used
        // here.
        metaInfo.setTitle(context.getString(R.string.ocr_note_title_default));
        draftGuid = metaInfo.getGuid();
    }

    @Override
    public Uri getDraftUri() throws IOException {

        String enml = OcrNoteSaver.buildEnml(saver);
        // The ENML written here is the same text readEnml returns, stored as content.enml inside
        // the directory for draftGuid.
        String savePath = account.getLinkedNoteProvider().getDraftDirectory(draftGuid, false, true) + "/content.enml";
        File contentFile = new File(savePath);
        FileUtils2.writeStringToFile(contentFile.getAbsolutePath(), enml);
        Uri uri = Uri.fromFile(contentFile);
        OcrNoteSaver.LOG.debug("getSourceENMLUri uri=" + uri, null);

        return uri;
    }
}
