package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.account.Note;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.enml.validator.EnmlValidator;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.sync.SaveResult;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeTypes;
import com.obnevio.voicenote.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editing draft of one note. The working copy lives in the note's draft folder
 * (<note dir>/draft: content.enml and one .dat file a resource); the metadata in {@link MetaInfo}.
 * The {@link DraftHandler} supplies content, resources and tags and decides conflicts. A save
 * writes the note row through {@link DraftDbWriter}; a save that closes the draft moves the draft
 * folder's files into the note folder and asks for a sync.
 */
public abstract class Draft {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(Draft.class);

    /** How a conflict with the server's copy of the note was settled. */
    public enum ConflictResponse {
        NO_RESPONSE,
        TAKE_LOCAL,
        LOCAL_DISCARDED,
        MOVED_LOCAL_TO_NEW_NOTE,
        UPDATE_EDITOR_WITH_SERVER_COPY,
        OVERWRITE_WITH_LATEST
    }

    /** The draft's name for {@link com.evernote.note.composer.draft.SaveCallback}. */
    public interface SaveCallback extends com.evernote.note.composer.draft.SaveCallback {
    }

    /** A save callback that also follows the sync that the save starts. */
    public interface SaveCallbackExtended extends com.evernote.note.composer.draft.SaveCallback {
        void onSyncResult(SaveResult result);

        void onSyncCancelled();

        void onBgSyncStarted(String guid);

        void onLockedSynced();
    }

    /**
     * A save callback of a screen editing one note (its guid): the sync steps are hooks that a
     * screen overrides as it needs. Once a save asks for a sync, the callback follows the sync's
     * events until the note is uploaded or the sync ends.
     */
    public abstract static class SaveCallbackBase implements SaveCallbackExtended {
        protected final Context context;
        protected final String guid;

        public SaveCallbackBase(Context context, String guid) {
            this.context = context;
            this.guid = guid;
        }

        @Override
        public void onSyncResult(SaveResult result) {
        }

        @Override
        public void onSyncCancelled() {
        }

        /**
         * Waits for the sync that the save of the note (guid) asked for, as its events reach the
         * app's own listeners (before the broadcasts): its upload (the note's NoteUploaded, under the
         * service's guid) ends in onNoteUploaded, the sync's end without it in onLockedSynced (done)
         * or onSyncEnded (an error).
         */
        @Override
        public void onBgSyncStarted(final String guid) {
            SyncService.observeEvents(SyncEvent.class)
                    .filter(event -> event instanceof SyncEvent.SyncDone || event instanceof SyncEvent.SyncError
                            || event instanceof SyncEvent.NoteUploaded
                            && TextUtils.equals(guid, event.createIntent().getStringExtra(SyncEvent.EXTRA_NOTE_OLD_GUID)))
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        if (event instanceof SyncEvent.NoteUploaded) {
                            onNoteUploaded(event.createIntent());
                        } else if (event instanceof SyncEvent.SyncDone) {
                            onLockedSynced();
                        } else {
                            onSyncEnded();
                        }
                    });
        }

        @Override
        public void onLockedSynced() {
        }

        /** The sync that followed the save has ended, whatever its result. */
        public void onSyncEnded() {
        }

        /** The note was uploaded; the intent holds its "guid" and its "old_guid". */
        public void onNoteUploaded(Intent intent) {
        }
    }

    /** Whether draft content has been committed since the last save. */
    public static final class DraftFiles {
        private static volatile boolean saving;

        private DraftFiles() {
        }

        public static void setSaving(boolean value) {
            saving = value;
        }

        public static boolean isSaving() {
            return saving;
        }
    }

    /** Outcome of validateAndRepairEnml: the file to use, and whether it is still invalid. */
    public static class ValidationResult {
        public String path;
        public boolean failed;

        ValidationResult(String path) {
            this.path = path;
        }
    }

    protected final Context context;
    protected final AbstractAccount account;
    protected final DraftHandler handler;
    protected final MetaInfo metaInfo = new MetaInfo();
    protected final boolean forEdit;
    protected final boolean inMemory;
    protected String feature;
    protected int usn;
    protected List<String> tags = new ArrayList<>();
    protected List<DraftResource> resources = new ArrayList<>();
    protected String plainText;
    protected boolean simpleRichText;
    protected boolean storedInSync;
    protected boolean newNote;
    protected boolean noteCreated;
    protected volatile boolean exited;
    protected boolean restricted;
    /** The draft folder's path, resolved (and made) on first use; null after the folder is removed. */
    protected String contentCache;
    private DraftHandlerThread saveThread;
    private boolean initialized;
    /** A save of this draft has written the note. */
    private boolean saved;

    protected Draft(Context context, String notebookGuid, boolean linked, boolean forEdit, DraftHandler handler,
                    AbstractAccount account, String feature, boolean inMemory) {
        this.context = context;
        this.account = account;
        this.handler = handler != null ? handler : new DefaultDraftHandler();
        this.forEdit = forEdit;
        this.feature = feature;
        this.inMemory = inMemory;
        metaInfo.setNotebookGuid(notebookGuid, linked);
    }

    /** Reads the note's content, resources and tags into this draft. */
    public abstract void loadContent() throws IOException;

    /** The note's resources; forceReload reads the note's content, resources and tags again first. */
    public List<DraftResource> getResources(boolean forceReload) throws IOException {
        if (forceReload) {
            loadContent();
        }
        return resources;
    }

    public ArrayList<String> getTags() {
        return new ArrayList<>(tags);
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public boolean isSimpleRichText() {
        return simpleRichText;
    }

    public boolean isLinked() {
        return metaInfo.isLinked();
    }

    public boolean isRestricted() {
        return restricted;
    }

    /** Derives the restriction state from the guid, notebook and restriction bits now set. */
    protected void refreshNoteState() {
        restricted = metaInfo.isRestricted();
    }

    /** Opens the draft: makes its folder, hands the metadata to the handler, and registers the session. */
    protected void initDraft() throws Exception {
        initialized = true;
        getDraftPath();
        handler.attach(metaInfo);
        if (forEdit) {
            EditingSessionManager.getInstance().addSession(this, metaInfo.getGuid());
        }
    }

    public String getDraftPath() throws IOException {
        if (contentCache == null) {
            contentCache = account.getLinkedNoteProvider().getDraftDirectory(metaInfo.getGuid(), isLinked(), true);
        }
        return contentCache;
    }

    private File contentFile() throws IOException {
        return new File(getDraftPath(), "content.enml");
    }

    /**
     * Opens the content: with fromDraft the draft folder's content.enml when it exists; a new note
     * not saved yet reads its handler's content; otherwise the stored note (which prefers a pending draft).
     */
    public Reader openContentReader(boolean fromDraft) throws IOException {
        File draftFile = contentFile();
        if (fromDraft && draftFile.exists()) {
            return new InputStreamReader(new FileInputStream(draftFile), StandardCharsets.UTF_8);
        }
        if (newNote && !noteCreated) {
            String enml = handler.readEnml();
            if (enml != null) {
                return new StringReader(enml);
            }
            UriPair pair = handler.toContent();
            if (pair != null && pair.first != null) {
                return new InputStreamReader(context.getContentResolver().openInputStream(pair.first), StandardCharsets.UTF_8);
            }
            if (draftFile.exists()) {
                return new InputStreamReader(new FileInputStream(draftFile), StandardCharsets.UTF_8);
            }
            throw new IOException("no content for new note " + metaInfo.getGuid());
        }
        return new InputStreamReader(account.getLinkedNoteProvider().openNoteStream(metaInfo.getGuid(), isLinked()),
                StandardCharsets.UTF_8);
    }

    /** Makes sure the draft folder holds content.enml, from the handler or the stored note. */
    public void ensureContentPath() throws IOException {
        File draftFile = contentFile();
        if (draftFile.exists()) {
            return;
        }
        if (!writeHandlerContent(draftFile) && noteCreated) {
            FileUtils2.copyStreamToFile(account.getLinkedNoteProvider().openNoteStream(metaInfo.getGuid(), isLinked()), draftFile);
        }
    }

    // writes the handler's content (text or uri) to the file; false when the handler has none
    private boolean writeHandlerContent(File dst) throws IOException {
        String enml = handler.readEnml();
        if (enml != null) {
            FileUtils2.writeStringToFile(dst.getPath(), enml);
            return true;
        }
        UriPair pair = handler.toContent();
        if (pair != null && pair.first != null) {
            InputStream in = context.getContentResolver().openInputStream(pair.first);
            return in != null && FileUtils2.copyStreamToFile(in, dst) >= 0;
        }
        return false;
    }

    /** The file that shows the draft: the draft folder's content. */
    public Uri getThumbnailUri(Context context) throws IOException {
        ensureContentPath();
        return Uri.fromFile(contentFile());
    }

    /** Checks the ENML at path; an invalid file is repaired into a new file, whose path is returned. */
    protected ValidationResult validateAndRepairEnml(String path) {
        ValidationResult result = new ValidationResult(path);
        try {
            if (EnmlValidator.isValidEnmlFile(new File(path), false)) {
                return result;
            }
        } catch (Exception e) {
            LOG.error("validateAndRepairEnml::validation failed", e);
        }
        String repairedPath = path + ".repaired";
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(repairedPath)) {
            EnmlValidator.repairEnml(in, out, EnmlValidator.createDefaultOptions());
            result.path = repairedPath;
        } catch (Exception e) {
            LOG.error("validateAndRepairEnml::repair failed", e);
            new File(repairedPath).delete();
            result.failed = true;
        }
        return result;
    }

    private Uri resourcesUri() {
        return isLinked() ? NoteProviderUris.LinkedResources.uri : NoteProviderUris.Resources.uri;
    }

    private DraftResource findByHash(byte[] hash) {
        for (DraftResource r : resources) {
            if (Arrays.equals(r.hash, hash)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Adds a resource: its data is copied into the draft folder as <hash>.dat and, with insertRow,
     * a dirty resource row is written for the note.
     */
    protected void addResource2(Context context, DraftResource resource, boolean insertRow) throws IOException {
        if (resource.hash == null) {
            InputStream in = context.getContentResolver().openInputStream(resource.uri);
            try {
                resource.hash = EvernoteStoreUtils.md5OfStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        if (TextUtils.isEmpty(resource.mime)) {
            resource.mime = MimeTypes.getMimeType(resource.uri, context);
        }
        File dat = new File(getDraftPath(), account.getLinkedNoteProvider().getDatFileName(resource.getHashHex()));
        if (!dat.exists() && resource.uri != null) {
            FileUtils2.copyUriToFile(context, resource.uri, dat);
        }
        resource.length = dat.length();
        resource.noteGuid = metaInfo.getGuid();
        if (findByHash(resource.hash) == null) {
            resources.add(resource);
        }
        if (insertRow) {
            ContentValues values = new ContentValues();
            resource.guid = Evernote.newUuid();
            values.put("guid", resource.guid);
            values.put("note_guid", metaInfo.getGuid());
            values.put("hash", resource.hash);
            values.put("mime", resource.mime);
            values.put("filename", resource.filename);
            values.put("length", resource.length);
            values.put("usn", 0);
            values.put("dirty", true);
            values.put("cached", true);
            // a new resource has no recognition data yet: only its type tells whether it is searched
            values.put("reco_cached", false);
            values.put("has_recognition", (com.evernote.search.SearchIndex.isIndexableMimeType(resource.mime)
                    ? com.evernote.android.room.types.note.ResourceDataType.DOCUMENT_SEARCH_STRING
                    : com.evernote.android.room.types.note.ResourceDataType.NONE).getValue());
            if (isLinked()) {
                values.put("linked_notebook_guid", metaInfo.getNotebookGuid());
            }
            account.getSyncStateProvider().insert(resourcesUri(), values);
        }
    }

    // the note's resource row with this hash, copied into values; its guid, or null when none
    private String readResourceRow(byte[] hash, ContentValues values) {
        Cursor cursor = account.getNotebookProvider().query(resourcesUri(), null, "note_guid=?",
                new String[]{metaInfo.getGuid()}, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                if (Arrays.equals(hash, cursor.getBlob(cursor.getColumnIndex("hash")))) {
                    DeviceHelper.copyCursorToValues(cursor, values);
                    return values.getAsString("guid");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Drops a resource from the draft; returns its row's values (empty when it had none), with
     * deleteRow the row is deleted and with deleteFile its draft file.
     */
    protected ContentValues removeResource(DraftResource resource, boolean deleteRow, boolean deleteFile) throws IOException {
        ContentValues values = new ContentValues();
        String guid = readResourceRow(resource.hash, values);
        if (deleteRow && guid != null) {
            account.getNoteProvider().delete(resourcesUri(), "guid=?", new String[]{guid});
        }
        if (deleteFile) {
            new File(getDraftPath(), account.getLinkedNoteProvider().getDatFileName(resource.getHashHex())).delete();
        }
        DraftResource held = findByHash(resource.hash);
        if (held != null) {
            resources.remove(held);
        }
        return values;
    }

    /** Copies the values (less the row's identity and data columns) onto the resource row with this hash. */
    protected void updateResourceByHash(byte[] hash, ContentValues values) {
        String guid = readResourceRow(hash, new ContentValues());
        if (guid == null) {
            return;
        }
        ContentValues update = new ContentValues(values);
        for (String key : new String[]{"_id", "guid", "note_guid", "hash", "mime", "length", "usn", "dirty", "cached"}) {
            update.remove(key);
        }
        if (update.size() > 0) {
            account.getSyncStateProvider().update(resourcesUri(), update, "guid=?", new String[]{guid});
        }
    }

    /** Saves synchronously and closes the draft. */
    public void save() throws Exception {
        saveNow(context, true, true);
    }

    public void requestSaveAndDone() {
        requestSave(true, false, null, false);
    }

    /**
     * Saves on the draft's save thread (or at once when blocking); done closes the draft, keepDraft
     * leaves the draft folder in place.
     */
    public void requestSave(final boolean done, final boolean keepDraft, final com.evernote.note.composer.draft.SaveCallback callback, boolean blocking) {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                try {
                    saveIntermediateInternal(context, true, true, done && !keepDraft, callback);
                    if (done) {
                        exit();
                    }
                } catch (Throwable e) {
                    LOG.error("requestSave::failed", e);
                    handler.update(e.getMessage(), null, simpleRichText);
                } finally {
                    if (done) {
                        synchronized (Draft.this) {
                            if (saveThread != null) {
                                saveThread.handler.getLooper().quitSafely();
                                saveThread = null;
                            }
                        }
                    }
                }
            }
        };
        if (blocking) {
            save.run();
            return;
        }
        synchronized (this) {
            if (saveThread == null) {
                saveThread = new DraftHandlerThread(null);
                saveThread.start();
                saveThread.awaitReady();
            }
            saveThread.handler.post(save);
        }
    }

    /** Saves the draft now; close also moves its files into the note folder and ends the draft. */
    public void saveNow(Context context, boolean hasContent, boolean close) throws Exception {
        saveIntermediateInternal(context, hasContent, true, close, null);
        if (close) {
            exit();
        }
    }

    /**
     * Writes the draft: the handler's content and resources into the draft folder, the content's
     * hash and length, the note row, and its tags. Closing moves the draft files into the note
     * folder and asks for a sync when the handler allows one.
     */
    public void saveIntermediateInternal(Context context, boolean hasContent, boolean openClose, boolean close,
                                          com.evernote.note.composer.draft.SaveCallback callback) throws Exception {
        if (!initialized) {
            initDraft();
        }
        if (!newNote && !saved && !exited && !handler.isContentChanged()) {
            // a stored note that nothing changed since it was opened is neither written nor sent again
            if (close) {
                FileUtils2.deleteFileTreeByPath(getDraftPath());
                contentCache = null;
            }
            if (callback instanceof SaveCallbackExtended) {
                ((SaveCallbackExtended) callback).onSyncResult(new SaveResult(SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED, null));
            } else if (callback != null) {
                callback.onSaved();
            }
            return;
        }
        String guid = metaInfo.getGuid();
        EditingSessionManager.getInstance().lockEditing(guid);
        try {
            if (exited) {
                return;
            }
            handler.flush();
            File content = contentFile();
            boolean wroteContent = writeHandlerContent(content);
            if (!content.exists()) {
                ensureContentPath();
            }
            List<DraftResource> handed = handler.getDraftResources();
            if (handed != null) {
                for (DraftResource resource : handed) {
                    if (resource.hash == null || findByHash(resource.hash) == null) {
                        addResource2(context, resource, true);
                    }
                }
            }
            InputStream in = new FileInputStream(content);
            try {
                metaInfo.setContentHash(EvernoteStoreUtils.md5OfStream(in));
            } finally {
                in.close();
            }
            metaInfo.setContentLength(content.length());
            // a new note with no title, text or resource is not kept: its draft goes and the save reports it empty
            if (newNote && !noteCreated && resources.isEmpty() && context.getString(R.string.untitled_note).equals(metaInfo.getTitle())
                    && android.text.Html.fromHtml(new String(java.nio.file.Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8), 0).toString().trim().isEmpty()) {
                FileUtils2.deleteFileTreeByPath(getDraftPath());
                contentCache = null;
                if (callback instanceof SaveCallbackExtended) {
                    AndroidSchedulers.mainThread().scheduleDirect(() -> ((SaveCallbackExtended) callback).onSyncResult(
                            new SaveResult(SaveResult.SaveError.ERROR_EMPTY_NOTE, null)));
                }
                return;
            }
            boolean wasLinked = isLinked();
            metaInfo.applyNotebookMove();
            if (noteCreated && wasLinked != isLinked()) {
                // moved between the account's own and a linked notebook: the note leaves its old table for the trash and is written anew in the other
                ContentValues trashed = new ContentValues();
                trashed.put("is_active", false);
                trashed.put("deleted", System.currentTimeMillis());
                trashed.put("dirty", true);
                account.getSyncStateProvider().update(wasLinked ? NoteProviderUris.LinkedNotes.contentUri : NoteProviderUris.Notes.contentUri,
                        trashed, "guid=?", new String[]{guid});
                noteCreated = false;
                // and its draft folder follows it
                String oldDraft = getDraftPath();
                contentCache = null;
                FileUtils2.copyDirContents(new File(oldDraft), new File(getDraftPath()));
                FileUtils2.deleteFileTreeByPath(oldDraft);
            }
            boolean changed = hasContent || wroteContent || DraftFiles.isSaving();
            new DraftDbWriter(account, metaInfo).saveToDatabase(changed, noteCreated, openClose, feature);
            noteCreated = true;
            saved = true;
            DraftFiles.setSaving(false);

            List<String> handedTags = handler.getTags();
            if (handedTags != null && !handedTags.equals(tags)) {
                account.getTagUtil().updateNoteTags(context, guid, new ArrayList<>(tags), new ArrayList<>(handedTags),
                        isLinked() ? metaInfo.getNotebookGuid() : null);
                tags = new ArrayList<>(handedTags);
            }
            // the handlers read (error, note guid, flag): no error, and the saved note's guid
            handler.update(null, guid, simpleRichText);

            if (close) {
                String noteDir = account.getLinkedNoteProvider().getNoteDirectory(guid, isLinked(), true);
                FileUtils2.copyDirContents(new File(getDraftPath()), new File(noteDir));
                FileUtils2.deleteFileTreeByPath(getDraftPath());
                contentCache = null;
                EnmlValidator.updateNoteSnippet(account, guid, isLinked());
            }
            handler.setSyncNeeded(true);
            if (close && handler.isSyncable()) {
                SyncService.requestSync(context, null, "Draft saved " + guid);
            }
        } finally {
            EditingSessionManager.getInstance().unlockEditing(guid);
        }
        if (callback != null) {
            callback.onSaved();
            if (close && handler.isSyncable() && callback instanceof SaveCallbackExtended) {
                ((SaveCallbackExtended) callback).onBgSyncStarted(guid);
            }
        }
    }

    /** Ends the draft without saving: its folder is removed. */
    public void discard() {
        try {
            FileUtils2.deleteFileTreeByPath(getDraftPath());
        } catch (IOException e) {
            LOG.error("discard::failed", e);
        }
        contentCache = null;
        exit();
    }

    protected void exit() {
        exited = true;
        if (metaInfo.getGuid() != null) {
            EditingSessionManager.getInstance().removeSession(metaInfo.getGuid());
        }
        handler.detach(metaInfo);
    }

    /** Asks the handler how to settle a conflict with the server's copy of the note. */
    public ConflictResponse handleNoteConflict(Context context, Note serverNote) {
        ConflictResponse response = handler.resolveConflict(serverNote);
        return response != null ? response : ConflictResponse.NO_RESPONSE;
    }

    /** Drops the draft's working copy and reloads it from the (replaced) stored note. */
    public void resetDraft() throws IOException {
        FileUtils2.deleteFileTreeByPath(getDraftPath());
        contentCache = null;
        resources.clear();
        tags.clear();
        loadContent();
        handler.reset();
    }

    /**
     * The note was uploaded: it takes the server's usn, and when the guid changed the draft folder
     * and the editing session follow it.
     */
    public void updateNote(int usn, String oldGuid, String newGuid) throws IOException {
        this.usn = usn;
        metaInfo.setUsn(usn);
        if (newGuid != null && !newGuid.equals(oldGuid)) {
            moveDraftFolder(account.getUserId(), oldGuid, newGuid);
            contentCache = null;
            metaInfo.setGuid(newGuid);
            try {
                EditingSessionManager.getInstance().renameSession(oldGuid, newGuid);
            } catch (Exception e) {
                LOG.error("updateNote::rename session failed", e);
            }
        }
    }

    /** Moves a note's draft folder to another guid (personal or linked, wherever it is). */
    public static void moveDraftFolder(int userId, String oldGuid, String newGuid) throws IOException {
        AbstractAccount account = AppLocator.accountManager().getAccountForUserId(userId);
        if (account == null) {
            return;
        }
        for (boolean linked : new boolean[]{false, true}) {
            File src = new File(account.getLinkedNoteProvider().getDraftDirectory(oldGuid, linked, false));
            if (src.isDirectory()) {
                File dst = new File(account.getLinkedNoteProvider().getDraftDirectory(newGuid, linked, true));
                FileUtils2.copyDirContents(src, dst);
                FileUtils2.deleteFileTree(src);
            }
        }
    }

    /** Whether the note's draft folder holds content (current or the previous version). */
    public static boolean hasDraftContent(AbstractAccount account, String noteGuid, boolean linked) throws IOException {
        String dir = account.getLinkedNoteProvider().getDraftDirectory(noteGuid, linked, false);
        return new File(dir, "content.enml").exists() || new File(dir, "content.enml.prev").exists();
    }

    /** The guid of the note that the draft edits (a new note has one once it is made). */
    public String getNoteGuid() {
        return metaInfo.getGuid();
    }
}
