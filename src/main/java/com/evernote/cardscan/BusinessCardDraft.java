/*
 * Turns a scanned business card into a ready-made draft note for the note editor. The card image
 * becomes an attachment, and so does a logo or profile image when one is given. The body is
 * rendered from the contact data into a temporary XML file. attach puts the note in the chosen
 * notebook and marks it as a contact note. The editing, sync-flag and reset hooks do nothing, and
 * the draft always reports itself complete and syncable.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.account.Note;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.enml.MediaUtil;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BusinessCardDraft extends DefaultDraftHandler {

    private final AbstractAccount account;
    private final File imageFile;
    private final Uri imageUri;
    private final String mimeType;

    private final Context context;
    private final String notebookGuid;
    private final List<String> tags;

    private final ContactNoteData contactData;
    /**
     * Stays null when no source URI is given; getDraftResources only reads it under the same
     * sourceUri check.
     */
    private File sourceFile = null;
    private final Uri sourceUri;

    public BusinessCardDraft(AbstractAccount account, ContactNoteData contactData, File imageFile, Uri sourceLogoUri, String businessCardNotebook, List<String> businessCardTags) {
        this.account = account;
        this.contactData = contactData;

        this.imageFile = imageFile;
        imageUri = Uri.fromFile(this.imageFile);

        // the mime type depends on the image file's extension
        String fileExtension = null;
        String filePath = this.imageFile.getAbsolutePath();
        // Example: "/tmp/card.PNG" gives "png" and so image/png, while a path with no dot or with
        // any other extension falls through to image/jpeg. The dot is searched for in the whole
        // path, so a dot in a folder name is also taken as the start of the extension.
        if (filePath.contains(".")) {
            fileExtension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        }

        if ("png".equals(fileExtension)) {
            mimeType = "image/png";
        } else {
            mimeType = "image/jpeg";
        }

        context = Evernote.getAppContext();
        notebookGuid = businessCardNotebook;
        tags = businessCardTags;
        sourceUri = sourceLogoUri;
        if (sourceUri != null) {
            sourceFile = new File(sourceUri.getPath());
            // A hash already set on the contact is kept; otherwise the logo file's hash is stored
            // as a string. getDraftResources turns that string back into bytes with hexToBytes, so
            // the two conversions must agree.
            if (this.contactData.getProfileImageResourceHash() == null) {
                this.contactData.setProfileImageResourceHash(MediaUtil.hashToString((byte[]) FileUtils2.getFileHash(sourceFile).getValue()));
            }
        }
    }

    @Override
    public Draft.ConflictResponse resolveConflict(Note linkedNote) {
        return Draft.ConflictResponse.NO_RESPONSE;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        List<DraftResource> list = new ArrayList<>();
        // The card image hash is computed from the file on every call, and the logo entry below is
        // always declared as image/jpeg whatever its file holds.
        list.add(new DraftResource(imageUri, (byte[]) FileUtils2.getFileHash(imageFile).getValue(), mimeType, imageFile.length()));
        if (sourceUri != null) {
            list.add(new DraftResource(Uri.fromFile(sourceFile), EvernoteStoreUtils.hexToBytes(contactData.getProfileImageResourceHash()), "image/jpeg", sourceFile.length()));
        }

        return list;
    }

    /**
     * Content comes from getDraftUri instead.
     */
    @Override
    public String readEnml() throws IOException {
        return null;
    }

    @Override
    public void attach(MetaInfo metaInfo) {
        // Only the notebook is replaced; the metaInfo's own linked flag is passed back unchanged.
        metaInfo.setNotebookGuid(notebookGuid, metaInfo.isLinked());
        metaInfo.setContentClass(ContentClass.CONTACT);
    }

    @Override
    public void update(String title, String body, boolean disableEditing) {

    }

    @Override
    public void detach(MetaInfo metaInfo) {

    }

    @Override
    public boolean isSyncable() {
        return true;
    }

    @Override
    public void setSyncNeeded(boolean reset) {

    }

    @Override
    public void reset() {

    }

    @Override
    public Uri getDraftUri() throws IOException {
        new ContactFieldsHelper(context, contactData);
        String xhtml = CardscanManagerHelper.getProcessor(context, account).toEnml(contactData);
        // The file name is fixed, so each call overwrites the previous body in the account's temp
        // directory.
        File xmlTempFile = new File(AppLocator.file().getTempDir(account.getUserId()), "bizcard.xml");
        FileUtils2.writeToFile(xmlTempFile.getAbsolutePath(), xhtml);
        return Uri.fromFile(xmlTempFile);
    }

}
