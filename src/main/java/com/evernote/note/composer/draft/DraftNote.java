/*
 * Keeps an editable on-disk draft of an existing note and applies edits to it. Construction locks
 * the note guid, plus any newer guid the account reports for it. loadContent then reads the
 * metadata, the tags and the resources the content references, and decides whether the content is
 * simple rich text. It also copies the note's content into the draft folder when the folder has
 * none. Each edit holds the per-guid editing lock, streams content.enml through an EnmlConverter
 * into unsaved_content.enml, and lets commitContent validate it and swap it in. getThumbnailUri
 * renders an editable HTML preview, and the static copyDraftToNewNote turns a draft into a
 * separate conflict note.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.BroadcastUtils;

import com.evernote.Evernote;
import com.evernote.android.room.types.note.DataKind;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.render.DbSchedulers;
import com.evernote.render.ResourceCatalog;
import com.evernote.sync.flags.SyncFlags;
import com.evernote.enml.validator.EnmlValidator;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.enml.EditableTextHandler;
import com.evernote.enml.EnmlConverter;
import com.evernote.enml.EditableHtmlNoteWriter;
import com.evernote.enml.HtmlNoteWriter;
import com.evernote.enml.ImageSizingRenderer;
import com.evernote.enml.MediaUtil;
import com.evernote.enml.NoteRenderParams;
import com.evernote.enml.ViewSize;
import com.evernote.errors.NoteUnavailableException;
import com.evernote.note.composer.NoteSizeExceededException;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.richtext.EnmlEditabilityChecker;
import com.evernote.provider.NoteQueries;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AccountUpdateGuids;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeTypes;
import com.evernote.util.UriFileUtils;
import com.obnevio.voicenote.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DraftNote extends Draft {

    protected static final TaggedLogger LOG;
    /**
     * Projection for a personal note's tag query; loadContent adds column 0 of each row to the
     * tags.
     */
    private static final String[] TAG_COLUMNS;
    /**
     * Projection for linked and business tag queries, read the same way as the personal one.
     */
    private static final String[] LINKED_TAG_COLUMNS;
    /**
     * Load mode, fixed at construction. In loadContent, mode 1 skips the editability check. It
     * also makes isSimpleRichText answer from the local flag and makes getTotalResourceSize sum
     * draftResources. Any other value takes the regular path.
     */
    private final int mode;
    /**
     * loadContent sets this to true when the linked notebook's row carries the session's business
     * id, and it then selects the business tag query. loadContent only ever sets it to true.
     */
    private boolean isBusinessNote;
    /**
     * Passed through to MetaInfoLoader whenever loadContent reloads the metadata.
     */
    private boolean readOnly;

    static {
        String simpleName = DraftNote.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
        TAG_COLUMNS = new String[]{"name"};
        LINKED_TAG_COLUMNS = new String[]{"name"};
    }
    /**
     * For content that is not simple rich text, loadContent records here the source the
     * editability check reported, or a fixed label for web clips and testing runs. Simple content
     * clears it, and setSource can overwrite it.
     */
    private String source;
    private Integer sourceType;
    /**
     * Preview size in density-independent pixels, computed once by getViewSize and reused
     * afterwards.
     */
    private ViewSize displaySize;
    /**
     * Every resource row matched to the hashes the content references, with app data attached.
     * Unlike the inherited resources list, it stays filled for complex content. getThumbnailUri's
     * catalog, checkResourceSize and getTotalResourceSize in mode 1 all read from it.
     */
    private List<DraftResource> draftResources;
    /**
     * If set, the USN the note must have reached before it is opened; a note with a lower USN is not opened.
     */
    private int requiredUsn = -1;

    /**
     * Opens the draft in mode 0 with requiredUsn -1, so no USN check is made.
     */
    public DraftNote(Context context, String noteGuid, String notebookGuid, boolean linked, DraftHandler autoSaveManager, AbstractAccount account) throws Exception {
        this(context, noteGuid, notebookGuid, linked, autoSaveManager, account, -1);
    }

    /**
     * Opens the draft in mode 0 and refuses a note whose loaded USN is below requiredUsn.
     */
    public DraftNote(Context context, String noteGuid, String notebookGuid, boolean linked, DraftHandler autoSaveManager, AbstractAccount account, int requiredUsn) throws Exception {
        this(context, noteGuid, notebookGuid, linked, 0, autoSaveManager, account, requiredUsn);
    }

    /**
     * Opens the draft in the given mode with no USN check.
     */
    public DraftNote(Context context, String noteGuid, String notebookGuid, boolean linked, int mode, DraftHandler autoSaveManager, AbstractAccount account) throws Exception {
        this(context, noteGuid, notebookGuid, linked, mode, autoSaveManager, account, -1);
    }

    /**
     * Writable, not in memory and with no source note guid.
     */
    private DraftNote(Context context, String noteGuid, String notebookGuid, boolean linked, int mode, DraftHandler autoSaveManager, AbstractAccount account, int requiredUsn) throws Exception {
        this(context, noteGuid, notebookGuid, linked, mode, autoSaveManager, account, requiredUsn, false, null, false);
    }

    /**
     * Locks the note guid for the whole load so no other editing session works on the draft
     * meanwhile. If the account reports a newer guid for the note, that guid is locked too and
     * becomes the draft's guid. Both locks are released, the newer one first, on failure (and the
     * error is rethrown) and on success alike. initDraft runs only after the locks are released,
     * and noteCreated is set last.
     */
    public DraftNote(final Context context, final String noteGuid, final String notebookGuid,
            final boolean linked, final int mode, final DraftHandler autoSaveManager,
            final AbstractAccount account, final int requiredUsn, final boolean readOnly,
            final String sourceNoteGuid, final boolean inMemory) throws Exception {
        super(context, notebookGuid, linked, false, autoSaveManager, account, sourceNoteGuid, inMemory);
        this.requiredUsn = requiredUsn;
        boolean recursiveLock = false;
        String tmpGuid = noteGuid;
        try {
            LOG.debug("DraftNewE()::abt to lock++" + noteGuid, null);
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            LOG.debug("DraftNewE()::locked++", null);
            // check against the updated guid
            String realGuid = EvernoteService.findUpdatedGuid(this.account, noteGuid, 0);
            // An empty result, or the same guid, keeps the requested guid; only a different guid
            // takes the second lock.
            if (!TextUtils.isEmpty(realGuid) && !realGuid.equals(noteGuid)) {
                LOG.info("changing the note guid to =" + realGuid, null);
                tmpGuid = realGuid;
                LOG.debug("DraftNewE()::abt to lock++" + tmpGuid, null);
                EditingSessionManager.getInstance().lockEditing(tmpGuid);
                LOG.debug("DraftNewE()::locked++", null);
                recursiveLock = true;
            }
            metaInfo.setGuid(tmpGuid);
            metaInfo.setUserId(account);
            this.mode = mode;
            this.readOnly = readOnly;
            // loadContent needs the guid, account, mode and readOnly set above. The caller's
            // notebook guid is applied after loadContent, so it replaces whatever notebook guid
            // the load placed in metaInfo.
            loadContent();
            metaInfo.setNotebookGuid(notebookGuid, linked);
            refreshNoteState();
        } catch (Throwable e) {
            if (recursiveLock) {
                EditingSessionManager.getInstance().tryUnlockEditing(tmpGuid);
                LOG.debug("DraftNewE()::unlocked++" + tmpGuid, null);
            }
            EditingSessionManager.getInstance().tryUnlockEditing(noteGuid);
            LOG.debug("DraftNewE()::unlocked++" + noteGuid, null);
            throw e;
        }

        if (recursiveLock) {
            EditingSessionManager.getInstance().tryUnlockEditing(tmpGuid);
            LOG.debug("DraftNewE()::unlocked++" + tmpGuid, null);
        }
        EditingSessionManager.getInstance().tryUnlockEditing(noteGuid);
        LOG.debug("DraftNewE()::unlocked++" + noteGuid, null);
        this.initDraft();
        this.noteCreated = true;
    }

    /**
     * Renders the draft's content.enml through the given HTML writer into out while holding the
     * editing lock on the note guid. An XML parse error is only logged, so out may hold partial
     * HTML and the caller carries on; IO errors propagate. The reader is closed and the lock
     * released in every case.
     */
    private void writeHtml(Writer out, NoteRenderParams params, HtmlNoteWriter writer) throws IOException {
        String noteGuid = metaInfo.getGuid();
        Reader reader = null;
        try {
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            reader = openContentReader(true);
            writer.write(params, out, reader);
        } catch (XmlPullParserException e) {
            LOG.error("writeHtmlNote()::error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        }
    }

    /*
     * Throws if replacing the existing resource with the replacer would exceed the account's note size limit.
     */
    private void checkResourceSize(DraftResource existingResource, DraftResource replacer, AppAccountInfo accountInfo) throws Exception {
        // The old size is looked up in draftResources by hash rather than taken from
        // existingResource. A hash that isn't there fails with a bare IOException.
        long previousSize = -1;
        for (final DraftResource dbResource : draftResources) {
            if (Arrays.equals(dbResource.hash, existingResource.hash)) {
                previousSize = dbResource.length;
                break;
            }
        }
        if (previousSize < 0) {
            // the hash was not found
            throw new IOException();
        }
        long required = -1;
        try {
            String uriString = replacer.uri.toString();
            if (uriString.indexOf("file:/") != -1) {
                uriString = uriString.substring(7);
            }
            File newFile = new File(uriString);
            required = newFile.length();
        } catch (Exception ex) {
            throw new IOException();
        }
        if (required < 0) {
            // if required size is still negative, throw exception back to the caller.
            throw new IOException();
        }
        // Only growth is checked. Example: old 300 KB and new 500 KB give required 200 KB. With a
        // 24.9 MB total and a 25 MB limit, 24.9 plus 0.2 exceeds the limit and an exception is
        // thrown. A new file of equal or smaller size returns at once.
        required = required - previousSize;
        if (required <= 0) {
            return;
        }
        final long currentSize = getTotalResourceSize();
        final boolean isAllowed = accountInfo.isUpgradable();
        final long maxSize = accountInfo.getNoteSizeMax();
        final String logString = "current notesize:" + currentSize + " required:" + (currentSize + required) + " maxAllowed:"
                + maxSize + " upgradeable:" + isAllowed;
        // Upgradable accounts get NoteSizeExceededException and the others NoteSizeLimitException,
        // so the caller can tell the two cases apart. Both carry the size figures in their
        // message.
        if (maxSize < currentSize + required) {
            if (isAllowed) {
                throw new NoteSizeExceededException(logString);
            }
            throw new NoteSizeLimitException(logString);
        }
    }

    /**
     * Swaps the edited unsaved_content.enml in as content.enml. Callers write and close the
     * unsaved file first and hold the editing lock. Validation comes first, and when it repaired
     * the content into another file, that file is used and the unsaved one is deleted.
     */
    private void commitContent() throws IOException {
        String originalFilePath = getDraftPath() + "/content.enml";
        String newFilePath = getDraftPath() + "/unsaved_content.enml";

        DraftFiles.setSaving(true);
        try {
            ValidationResult result = validateAndRepairEnml(newFilePath);
            if (!TextUtils.equals(result.path, newFilePath)) {
                File tmpFile = new File(newFilePath);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                newFilePath = result.path;
            }

            // On failed validation the current content.enml is kept beside it as content.enml.prev
            // and the draft state is updated with the values shown. On success, a leftover .prev
            // from an earlier failure is removed.
            if (result.failed) {
                File contentFile = new File(originalFilePath);
                if (contentFile.exists()) {
                    contentFile.renameTo(new File(originalFilePath + ".prev"));
                }
                account.getHelperStore().updateDraftState(metaInfo.getGuid(), isLinked(), 1, 0);
            } else {
                File tmpFile = new File(originalFilePath + ".prev");
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        } catch (Throwable e) {
            // Validation errors are only logged, so the replacement below still goes ahead with
            // the unvalidated file.
            LOG.error(e, null);
        }

        // Write new content
        new File(originalFilePath).delete();
        // The old content.enml is deleted before the copy and the unsaved or repaired source after
        // it, leaving only content.enml behind.
        FileUtils2.copyFileByPath(newFilePath, originalFilePath);
        new File(newFilePath).delete();
        // When bit 4 of the note state mask is set and the note's latest USN is behind the
        // session's max USN, the draft state is updated with the values shown. A failure there is
        // only logged.
        if (SyncFlags.hasFlagBit4(metaInfo.getNoteStateMask())) {
            final long latestUsn = account.getHelperStore().getLatestUsn(metaInfo.getGuid(), isLinked() ? metaInfo.getNotebookGuid() : null);
            if (latestUsn < account.getSessionInfo().getMaxUsn()) {
                try {
                    account.getHelperStore().updateDraftState(metaInfo.getGuid(), isLinked(), 0, 4);
                } catch (Throwable e) {
                    LOG.error(e, null);
                }
            }
        }
    }

    /**
     * Creates a conflict note from originalNoteGuid and returns its new guid. It copies the note
     * row under a fresh guid with a prefixed title, moving it to a writable notebook when needed.
     * It copies content and resource files and moves the draft folder to the new guid. It then
     * copies app data, classification data, resources with their app data, tags and a snippet row.
     * Afterwards the original's content is regenerated and its cached HTML removed. A missing
     * original row or empty copied content throws IOException.
     */
    public static String copyDraftToNewNote(Context context, AbstractAccount account, String originalNoteGuid, String notebookGuid, boolean linked) throws IOException {
        LOG.debug("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        LOG.debug("CopyDraftToNewNote()::noteGuid=" + originalNoteGuid + "::notebookGuid=" + notebookGuid + "::isLinked=" + linked);
        // Picks the analytics label. A business linked note gives note_business_notelocking, and
        // any other linked note or a locked personal note gives note_notelocking. An unlocked
        // personal note gives note. Tracking failures are only logged.
        String eventType = "note_notelocking";
        try {
            if (linked) {
                if (account.getHelperStore().isBusinessNote(originalNoteGuid)) {
                    eventType = "note_business_notelocking";
                }
            } else {
                if (account.getHelperStore().isNoteLocked(originalNoteGuid, false)) {
                    eventType = "note_notelocking";
                } else {
                    eventType = "note";
                }
            }

            EventTracker2.trackEvent("note", "merge_conflict", eventType);
        } catch (Throwable e) {
            LOG.error("error sending tracker event", e);
        }
        String newNoteGuid = Evernote.newUuid();
        try {
            // Both guids are locked together before any row or file is read, and the outer finally
            // unlocks both however the copy ends.
            EditingSessionManager.getInstance().lockEditingPair(originalNoteGuid, newNoteGuid);
            ContentValues values = new ContentValues();
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = account.getNotebookProvider().query(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.uri, originalNoteGuid), // URI
                            null, // projection
                            "linked_notebook_guid=?", new String[]{notebookGuid}, null);
                } else {
                    cursor = account.getNotebookProvider().query(Uri.withAppendedPath(NoteProviderUris.Notes.uri, originalNoteGuid), // URI
                            null, // projection
                            null, null, null);
                }
                // should only return one record
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IOException("CopyDraftToNewNote()::note not found");
                }
                // The original row becomes the base of the new note row. values is reused for
                // every later insert, so each later copy clears it first.
                DeviceHelper.copyCursorToValues(cursor, values);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            String oldNoteFilePath = account.getLinkedNoteProvider().getDirectory(originalNoteGuid, linked, false);
            String oldHtmlNoteFilePath = account.getLinkedNoteProvider().getAlternateDirectory(originalNoteGuid, linked, false);
            String title = values.getAsString("title");
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.untitled_note);
            }
            // Example: a title Groceries becomes the conflict title string, a space, then
            // Groceries. An empty title uses the untitled string in its place.
            title = context.getString(R.string.note_conflict_title) + " " + title;

            Integer noteRestrictions = values.getAsInteger("note_restrictions");
            boolean isRestricted = noteRestrictions != null
                    && DbSchedulers.isRestricted(noteRestrictions);
            boolean isReadOnly = false;
            // originalLinked keeps selecting the source tables for reads and deletes, while linked
            // may turn false below and then selects the personal target tables.
            final boolean originalLinked = linked;
            if (linked) {
                isReadOnly = !account.getLinkedProvider().checkWritable(notebookGuid);
            }

            // try and get a new notebook if any restriction is found
            if (isReadOnly || isRestricted) {
                String notebookGuid1;
                // A copy out of a read-only or restricted linked notebook loses its linked
                // restrictions and becomes a personal note.
                if (linked) {
                    DeviceHelper.stripRestrictions(account, values);
                    linked = false;
                }

                // The default notebook is the target unless shared_nb holds a row for it. In that
                // case a uniquely named notebook is created from the conflict title, and any
                // intent returned with it is broadcast. A failed query leaves the flag true, so
                // the default notebook is used.
                notebookGuid1 = account.getSessionInfo().getDefaultNotebookGuid();
                boolean isDefaultShared = true;
                // Query whether the default notebook shared or not
                try {
                    isDefaultShared = NoteQueries.newSqliteQuery("shared_nb")
                            .project("notebook_guid")
                            .where("notebook_guid=?").whereArgs(notebookGuid1)
                            .execute(account)
                            .map(CursorConverter.STRING_CONVERTER)
                            .isEmpty();
                } catch (Exception e) {
                    LOG.error("Failed to query default notebook share status", e);
                }
                String writableNotebookGuid;
                if (!isDefaultShared) {
                    NotebookUtil.NameCheckResult conflictResult = account.getLinkedProvider().createUniqueNotebook(title, false);
                    writableNotebookGuid = conflictResult.guid;
                    if (conflictResult.intent != null) {
                        BroadcastUtils.sendOrderedEvernoteBroadcast(context, conflictResult.intent);
                    }
                } else {
                    writableNotebookGuid = notebookGuid1;
                }

                // When no guid came back, the failure is reported and the default notebook is
                // kept.
                if (writableNotebookGuid == null) {
                    LOG.error("failed to find a good notebook to add conflict note... adding to default notebook");
                    ErrorReporter.reportException(new IllegalStateException("failed to find a good notebook to add conflict note... adding to default notebook"));
                } else {
                    notebookGuid1 = writableNotebookGuid;
                }

                // The chosen notebook replaces the copied one, and restrictions are cleared on the
                // new row.
                values.put("notebook_guid", notebookGuid1);
                values.put("note_restrictions", 0);
            }

            // The new folder path uses the target kind, since linked may now be false, while the
            // old folder paths used the original kind.
            String newNoteFilePath = account.getLinkedNoteProvider().getAlternateDirectory(newNoteGuid, linked, true);
            File oldHtmlNoteDir = new File(oldHtmlNoteFilePath);
            File newNoteDir = new File(newNoteFilePath);

            // copy all the resource files first
            FileUtils2.copyDirFiltered(new File(oldNoteFilePath),
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // Only resource data files ending in .dat and content.enml are copied
                            // from the note folder.
                            return !TextUtils.isEmpty(filename) && (filename.endsWith(".dat") || filename.equalsIgnoreCase("content.enml"));
                        }
                    },
                    false, newNoteDir);

            // The alternate folder, when present, is copied whole except n1.json.
            if (oldHtmlNoteDir.exists() && oldHtmlNoteDir.isDirectory()) {
                FileUtils2.copyDirFiltered(oldHtmlNoteDir,
                        new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return !TextUtils.isEmpty(filename) && !filename.equalsIgnoreCase("n1.json");
                            }
                        },
                        false, newNoteDir);
            }

            // The draft folder, with any unsaved edits, now belongs to the new guid, so the
            // conflict note carries those edits.
            moveDraftFolder(account.getUserId(), originalNoteGuid, newNoteGuid);

            // now compute the content's hash
            long contentLength = FileUtils2.getFileSize(newNoteFilePath + "/content.enml");
            // Size and hash describe the copied content.enml. An empty file or no hash aborts with
            // IOException before any row is written.
            byte[] hash = (byte[]) FileUtils2.readFileBytesAsync(newNoteFilePath + "/content.enml").blockingGet();
            if (contentLength == 0 || hash == null) {
                throw new IOException();
            }

            // The new row gets the new guid, dirty true, usn 0 and fresh timestamps, and records
            // the original guid as conflict_guid. A share date is reset only when the copied row
            // had one.
            values.put("title", title);
            values.put("guid", newNoteGuid);
            values.put("dirty", true);
            if (linked) {
                values.put("conflict_guid", originalNoteGuid);
            } else {
                values.put("conflict_guid", originalNoteGuid);
            }

            values.put("usn", 0);
            values.put("created", System.currentTimeMillis());
            values.put("updated", System.currentTimeMillis());
            if (values.containsKey("note_share_date")) {
                values.put("note_share_date", 0);
            }
            values.put("content_length", contentLength);
            values.put("content_hash", hash);
            // create a record in the database
            Uri newNoteUri;
            String newNoteNotebookGuid = null;
            // The target notebook's note count rises by one only when the insert returned a URI.
            // Otherwise newNoteNotebookGuid stays null and the size update below skips the
            // notebook.
            if (linked) {
                newNoteUri = account.getSyncStateProvider().insert(NoteProviderUris.LinkedNotes.uri, values);
                if (newNoteUri != null) {
                    newNoteNotebookGuid = values.getAsString("notebook_guid");
                    account.getLinkedProvider().adjustNoteCount(newNoteNotebookGuid, linked, true, 1);
                }
            } else {
                newNoteUri = account.getSyncStateProvider().insert(NoteProviderUris.Notes.uri, values);
                if (newNoteUri != null) {
                    newNoteNotebookGuid = values.getAsString("notebook_guid");
                    account.getLinkedProvider().adjustNoteCount(newNoteNotebookGuid, linked, true, 1);
                }
            }

            // copy over the note data and classification
            cursor = null;
            // The original's APP_DATA rows are copied under the new guid. When the copy went
            // personal, linked_notebook_guid is removed so the row fits the personal table.
            try {
                if (originalLinked) {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedNoteAttrData.uri, null,
                            "guid=? and linked_notebook_guid=? AND map_type=?", new String[]{
                                    originalNoteGuid, notebookGuid, DataKind.APP_DATA.getValue()}, null);
                } else {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.NoteAttrData.uri,
                            null,
                            "guid=? AND map_type=?", new String[]{
                                    originalNoteGuid, DataKind.APP_DATA.getValue()}, null);
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // insert this one into the database
                        values.clear();
                        DeviceHelper.copyCursorToValues(cursor, values);
                        values.put("guid", newNoteGuid);
                        if (linked) {
                            account.getSyncStateProvider().insert(NoteProviderUris.LinkedNoteAttrData.uri, values);
                        } else {
                            values.remove("linked_notebook_guid");
                            account.getSyncStateProvider().insert(NoteProviderUris.NoteAttrData.uri, values);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }

            // CLASSIFICATION_DATA rows are copied the same way.
            try {
                if (originalLinked) {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedNoteAttrData.uri, null,
                            "guid=? and linked_notebook_guid=? AND map_type=?", new String[]{
                                    originalNoteGuid, notebookGuid, DataKind.CLASSIFICATION_DATA.getValue()}, null);
                } else {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.NoteAttrData.uri,
                            null,
                            "guid=? AND map_type=?", new String[]{
                                    originalNoteGuid, DataKind.CLASSIFICATION_DATA.getValue()}, null);
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // insert this one into the database
                        values.clear();
                        DeviceHelper.copyCursorToValues(cursor, values);
                        values.put("guid", newNoteGuid);
                        if (linked) {
                            account.getSyncStateProvider().insert(NoteProviderUris.LinkedNoteAttrData.uri, values);
                        } else {
                            values.remove("linked_notebook_guid");
                            account.getSyncStateProvider().insert(NoteProviderUris.NoteAttrData.uri, values);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }

            // Counts the copied resource rows for the snippet row written below.
            int resourceCount = 0;
            try {
                // we need to copy all the resources over
                if (originalLinked) {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedResources.uri, null,
                            "note_guid=? and linked_notebook_guid=?", new String[]{
                                    originalNoteGuid, notebookGuid}, null);
                } else {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.Resources.uri, null,
                            "note_guid=?", new String[]{originalNoteGuid}, null);
                }

                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        // insert this one into the database
                        values.clear();
                        DeviceHelper.copyCursorToValues(cursor, values);
                        // Whether the original resource row was dirty is read before dirty is
                        // overwritten for the copy.
                        final boolean isDirty = linked
                                ? values.containsKey("dirty") && values.getAsInteger("dirty") > 0
                                : values.containsKey("dirty") && values.getAsInteger("dirty") > 0;
                        values.put("note_guid", newNoteGuid);
                        values.put("dirty", true);
                        values.put("reco_cached", false);

                        values.put("usn", 0);

                        // update with a new guid
                        String newResourceGuid = Evernote.newUuid();
                        String existingResourceGuid = values.getAsString("guid");
                        values.put("guid", newResourceGuid);

                        // insert into a new database entry
                        if (linked) {
                            account.getSyncStateProvider().insert(NoteProviderUris.LinkedResources.uri, values);
                        } else {
                            values.remove("linked_notebook_guid");
                            account.getSyncStateProvider().insert(NoteProviderUris.Resources.uri, values);
                        }
                        resourceCount++;

                        // clean up the source of the old dirty resource
                        if (isDirty) {
                            if (originalLinked) {
                                account.getNoteProvider().delete(NoteProviderUris.LinkedResources.uri, "guid=? AND dirty > 0",
                                        new String[]{existingResourceGuid});
                            } else {
                                account.getNoteProvider().delete(NoteProviderUris.Resources.uri, "guid=? AND dirty > 0",
                                        new String[]{existingResourceGuid});
                            }
                        }

                        // now, we need to copy the resource app data
                        Cursor cur = null;
                        try {
                            if (originalLinked) {
                                cur = account.getNotebookProvider().query(
                                        NoteProviderUris.LinkedResourceAppData.uri, null,
                                        "guid=? and linked_notebook_guid=?", new String[]{
                                                existingResourceGuid, notebookGuid}, null);
                            } else {
                                cur = account.getNotebookProvider().query(
                                        NoteProviderUris.ResourceAppData.uri, null,
                                        "guid=?", new String[]{existingResourceGuid}, null);
                            }

                            if (cur != null && cur.moveToFirst()) {

                                do {
                                    // insert this one into the database
                                    values.clear();
                                    DeviceHelper.copyCursorToValues(cur, values);
                                    values.put("guid", newResourceGuid);
                                    if (linked) {
                                        account.getSyncStateProvider().insert(NoteProviderUris.LinkedResourceAppData.uri, values);
                                    } else {
                                        values.remove("linked_notebook_guid");
                                        account.getSyncStateProvider().insert(NoteProviderUris.ResourceAppData.uri, values);
                                    }
                                } while (cur.moveToNext());

                                // clean up the source of the old dirty resource app data
                                if (isDirty) {
                                    if (originalLinked) {
                                        account.getNoteProvider().delete(NoteProviderUris.LinkedResourceAppData.uri, "guid=?",
                                                new String[]{existingResourceGuid});
                                    } else {
                                        account.getNoteProvider().delete(NoteProviderUris.ResourceAppData.uri, "guid=?",
                                                new String[]{existingResourceGuid});
                                    }
                                }
                            }
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }
            // copy over the note tags; a linked note's tags are its notebook's, so a copy moved to
            // a personal notebook takes none
            try {
                if (linked) {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedNoteTags.uri, null,
                            "note_guid=? and linked_notebook_guid=?", new String[]{
                                    originalNoteGuid, notebookGuid}, null);
                } else {
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.NoteTags.uri, null,
                            "note_guid=?", new String[]{originalNoteGuid}, null);
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        values.clear();
                        DeviceHelper.copyCursorToValues(cursor, values);
                        if (linked) {
                            values.put("note_guid", newNoteGuid);
                            account.getSyncStateProvider().insert(NoteProviderUris.LinkedNoteTags.uri, values);
                        } else {
                            values.put("note_guid", newNoteGuid);
                            account.getSyncStateProvider().insert(NoteProviderUris.NoteTags.uri, values);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // put the note snippet
            values.clear();
            // The snippet row starts with no mime type and no resource guid.
            // has_multiple_mime_types is true whenever any resource was copied; for example a
            // resourceCount of 2 gives true and res_count 2. updateNoteSnippet then runs for the
            // new note.
            values.put("note_guid", newNoteGuid);
            values.putNull("mime_type");
            values.put("usn", 0);
            values.put("has_multiple_mime_types", resourceCount > 0);
            values.put("res_count", resourceCount);
            values.putNull("res_guid");
            values.put("bit_mask", 0);
            account.getSyncStateProvider().insert(NoteProviderUris.Snippets.CONTENT_URI, values);

            EnmlValidator.updateNoteSnippet(account, newNoteGuid, linked);
            try {
                // Reset usn
                values.clear();
                // The original's snippet row is reset to usn 0 with no snippet text before its
                // content is rebuilt.
                values.put("usn", 0);
                values.putNull("snippet");
                account.getSyncStateProvider().update(NoteProviderUris.Snippets.CONTENT_URI, values, "note_guid=?", new String[]{originalNoteGuid});

                // reset the conflict note
                try {
                    // Failures while rebuilding the original are only logged and don't stop the
                    // new guid from being returned.
                    try {
                        EditingSessionManager.getInstance().lockEditing(originalNoteGuid);
                        ProviderUtils.clearEnml(account, originalNoteGuid, originalLinked);
                    } finally {
                        EditingSessionManager.getInstance().unlockEditing(originalNoteGuid);
                    }
                    // call openNoteStream to generate the correct old content.enml
                    account.getLinkedNoteProvider().openNoteStream(originalNoteGuid, originalLinked).close();
                } catch (Throwable e) {
                    LOG.error(e);
                }

                EnmlValidator.updateNoteSnippet(account, originalNoteGuid, originalLinked);
            } catch (Throwable e) {
                LOG.error(e);
            }

            // Size bookkeeping runs only for personal copies. The new note's size is stored as
            // both size and size_delta, and it is added to its notebook's size when the insert
            // succeeded.
            if (!linked) {
                try {
                    long newSize = account.getHelperStore().getNoteSize(newNoteGuid);
                    values.clear();
                    values.put("size", newSize);
                    values.put("size_delta", newSize);
                    account.getSyncStateProvider().update(NoteProviderUris.Notes.uri, values, "guid=?", new String[]{newNoteGuid});
                    if (newNoteNotebookGuid != null) {
                        account.getLinkedProvider().addNotebookSize(newNoteNotebookGuid, newSize);
                    }
                } catch (Exception e) {
                    LOG.error(e);
                }
            }

            // The original's cached HTML folder and HTML record are removed last, after all the
            // rows exist.
            FileUtils2.deleteFileTreeByPath(oldHtmlNoteFilePath);

            ProviderUtils.clearHtml(account, originalNoteGuid, originalLinked);
            return newNoteGuid;
        } finally {
            // unlock editing session for both note guids
            EditingSessionManager.getInstance().unlockEditing(originalNoteGuid);
            EditingSessionManager.getInstance().unlockEditing(newNoteGuid);
        }
    }

    /**
     * Opens unsaved_content.enml in the draft folder, truncating it. Each edit writes the whole
     * new content here before commitContent swaps it in. No charset is given, so the platform
     * default is used.
     */
    private Writer openUnsavedWriter() throws IOException {
        File tmpFile = new File(getDraftPath() + "/unsaved_content.enml");
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile)), 8192);
    }

    /**
     * Computes a square size once from the shorter screen side in density-independent pixels, less
     * 10. Example: a 1080 x 1920 screen at density 2.625 gives 1080 / 2.625, truncated to 411,
     * then 401, so 401 x 401.
     */
    private ViewSize getViewSize() {
        if (displaySize == null) {
            final Display display = ClipboardUtils.getWindowManager(context).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            int viewWidth = (int) (Math.min(size.x, size.y) / dm.density);
            viewWidth = viewWidth - 10; // slightly narrower than the screen
            int viewHeight = viewWidth;
            displaySize = new ViewSize(viewWidth, viewHeight);
        }
        return displaySize;
    }

    /**
     * Update ENML at given index with given String[], and write out the editable HTML preview.
     */
    public Uri saveComplexRichText(Context context, String[] s, int index) throws Exception {
        LOG.debug("saveComplexRichText()::index=" + index + "::mbIsExited=" + exited, null);
        String draftGuid = metaInfo.getGuid();
        try {
            LOG.debug("saveComplexRichText::CRT::abt to get lock", null);
            EditingSessionManager.getInstance().lockEditing(draftGuid);
            LOG.debug("saveComplexRichText::CRT::got lock", null);
            // Checked under the lock: an exited draft isn't written and null is returned.
            if (exited) {
                return null;
            }
            Reader reader = null;
            Writer writer = null;
            try {
                reader = new BufferedReader(openContentReader(true), 1024);
                writer = new BufferedWriter(openUnsavedWriter(), 1024);
                // The converter rewrites the part at index with s while copying the rest. Both
                // streams are closed before commitContent, which deletes and replaces the files
                // they point to.
                new EnmlConverter().convertComplexRichText(index, s, writer, reader);
                writer.flush();
                reader.close();
                reader = null;
                writer.close();
                writer = null;
                commitContent();
                ensureContentPath();
                // getThumbnailUri switches the draft out of simple rich text mode and returns the
                // URI of a freshly written preview.
                return getThumbnailUri(context);
            } catch (Throwable e) {
                LOG.error(e.toString() + " ", e);
                throw e;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            }
        } finally {
            EditingSessionManager.getInstance().unlockEditing(draftGuid);
            LOG.debug("saveComplexRichText::CRT::released lock", null);
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    /** The note's resources, as its content names them; read with the content first when not yet (or reload). */
    public List<DraftResource> getResources(boolean reload) throws IOException {
        // A reload, or a list that was never loaded, runs the full loadContent, which also
        // re-reads metadata and tags.
        if (reload || draftResources == null) {
            loadContent();
        }
        // A list that is still null yields a new empty list that isn't stored, so changes made to
        // it don't reach the draft.
        return draftResources == null ? new ArrayList<DraftResource>() : draftResources;
    }

    /** The note's text without its markup. */
    public String getSimpleText() throws IOException {
        try (Reader in = openContentReader(false)) {
            return new EnmlConverter().toPlainText(in);
        }
    }

    @Override
    public void loadContent() throws IOException {
        // The notebook guid is read before metadata is reloaded, and the same value is unlocked,
        // so lock and unlock always match.
        final String businessNotebookGuid = metaInfo.getNotebookGuid();
        try {
            AccountUpdateGuids.getInstance().lock(businessNotebookGuid);
            MetaInfoLoader.loadMetaInfoInto(account, metaInfo.getGuid(), isLinked(), readOnly, metaInfo, true);
            metaInfo.clearFlags();
            this.usn = metaInfo.getUsn();
            // Example: requiredUsn 120 with a loaded USN of 118 throws NoteUnavailableException.
            // The default of -1, or 0, skips the check.
            if (requiredUsn > 0 && usn < requiredUsn) {
                throw new NoteUnavailableException(Evernote.getAppContext().getString(R.string.note_latest_unavailable));
            }
        } finally {
            try {
                AccountUpdateGuids.getInstance().unlock(businessNotebookGuid);
            } catch (Exception e) {
            }
        }

        LOG.info("mUSN=" + usn + " mGuid=" + metaInfo.getGuid(), null);

        Cursor cur = null;
        // read the tags
        try {
            // A linked notebook counts as business when its row's business_id equals the session's
            // business id; finding any row is enough.
            if (isLinked()) {
                try {
                    String[] tagColumns = new String[1];
                    tagColumns[0] = "business_id";
                    cur = account.getNotebookProvider().query(
                            NoteProviderUris.LinkedNotebooks.withPath(metaInfo.getNotebookGuid()),
                            tagColumns,
                            "business_id=?",
                            new String[]{String.valueOf(account.getSessionInfo().getBusinessId())},
                            null);
                    if (cur != null && cur.moveToFirst()) {
                        isBusinessNote = true;
                    }

                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
                cur = null;
            }
            // Business tags are queried with the business id as linked_notebook_guid and id_type
            // 1. Other linked notes filter by their notebook guid, and personal notes use no
            // filter.
            if (isBusinessNote) {
                cur = account.getNotebookProvider().query(
                        Uri.withAppendedPath(NoteProviderUris.LinkedNotes.uri, metaInfo.getGuid() + "/tags"),
                        LINKED_TAG_COLUMNS,
                        "linked_notebook_guid=? AND id_type=?", new String[]{
                                String.valueOf(account.getSessionInfo().getBusinessId()),
                                String.valueOf(1)},
                        null);
            } else if (isLinked()) {
                cur = account.getNotebookProvider().query(
                        Uri.withAppendedPath(NoteProviderUris.LinkedNotes.uri, metaInfo.getGuid() + "/tags"),
                        LINKED_TAG_COLUMNS,
                        "linked_notebook_guid=?",
                        new String[]{metaInfo.getNotebookGuid()},
                        null);
            } else {
                cur = account.getNotebookProvider().query(
                        Uri.withAppendedPath(NoteProviderUris.Notes.uri, metaInfo.getGuid() + "/tags"),
                        TAG_COLUMNS,
                        null, null, null);
            }
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    tags.add(cur.getString(0));
                    cur.moveToNext();
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            cur = null;
        }

        Reader contentReader = null;
        try {
            EnmlConverter enmlConverter = new EnmlConverter();
            // Mode 1 reads no content for the check: the draft is marked not simple and stored in
            // sync.
            if (this.mode == 1) {
                simpleRichText = false;
                storedInSync = true;
            } else {
                contentReader = openContentReader(false);
                EnmlConverter.SourceInfo sourceInfo = new EnmlConverter.SourceInfo();
                // Web clips, and testing builds that aren't custom, always take the complex route
                // with a fixed source label. All other content is judged by
                // EnmlEditabilityChecker, which also fills sourceInfo.
                if ("web.clip".equals(metaInfo.getSource())) {
                    simpleRichText = false;
                    sourceInfo.sourceType = -1;
                    sourceInfo.source = "web.clip source";
                } else if (!Evernote.isCustomBuild() && AppLocator.features().isTestingEnabled()) {
                    simpleRichText = false;
                    sourceInfo.sourceType = -1;
                    sourceInfo.source = "automation_testing";
                } else {
                    simpleRichText = EnmlEditabilityChecker.isEditable(contentReader, sourceInfo);
                }
                // Only set source and sourceType when it is not simpleRichText
                if (!isSimpleRichText()) {
                    storedInSync = false;
                    source = sourceInfo.source;
                    sourceType = sourceInfo.sourceType;
                } else {
                    storedInSync = true;
                    source = null;
                    sourceType = null;
                }
                try {
                    contentReader.close();
                    contentReader = null;
                } catch (Exception ex) {
                }
            }
            // A second reader lists the resource hashes in the order the content references them,
            // and that order drives the resources list below.
            contentReader = openContentReader(false);
            List<String> resourceHash = enmlConverter.readResourceHashes(contentReader);
            try {
                contentReader.close();
                contentReader = null;
            } catch (Exception ex) {
            }
            draftResources = ClientUtils.queryDraftResources(account, metaInfo.getGuid(), isLinked(), resourceHash,
                    new CursorConverter<DraftResource>() {
                        @Nullable
                        @Override
                        public DraftResource convert(@NonNull Cursor cursor) {
                            return new DraftResource(cursor, isLinked());
                        }
                    });

            final Map<String, DraftResource> resMap = new HashMap<>();
            for (final DraftResource resource : draftResources) {
                // For simple content each resource gets a file URI built from its hex hash and is
                // indexed by that hash.
                if (isSimpleRichText()) {
                    final String hashHex = resource.getHashHex();
                    // For EInk, resource should open directly from file
                    resource.setUri(EInkGlHelper.noteResourceUri(account.getUserId(), isLinked(), metaInfo.getGuid(), hashHex));
                    resMap.put(hashHex, resource);
                }
                // Each resource's key/value app data rows are packed into a Bundle. A resource
                // with no rows keeps its appData unchanged.
                try {
                    if (isLinked()) {
                        cur = account.getNotebookProvider().query(
                                NoteProviderUris.LinkedResourceAppData.uri,
                                new String[]{"key", "value"},
                                "guid=? AND linked_notebook_guid=?",
                                new String[]{resource.guid, metaInfo.getNotebookGuid()},
                                null);
                    } else {
                        cur = account.getNotebookProvider().query(
                                NoteProviderUris.ResourceAppData.uri,
                                new String[]{"key", "value"},
                                "guid=?",
                                new String[]{resource.guid},
                                null);
                    }

                    if (cur != null && cur.moveToFirst()) {
                        Bundle bundle = new Bundle();
                        while (!cur.isAfterLast()) {
                            bundle.putString(cur.getString(0), cur.getString(1));
                            cur.moveToNext();
                        }
                        resource.appData = bundle;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
            // resources is rebuilt empty on every load and filled only for simple content, in
            // content order. A hash with no matching resource row is skipped.
            resources = new ArrayList<>();
            if (isSimpleRichText() && !resMap.isEmpty()) {
                // Keep the order in which the content references the resources
                if (!resourceHash.isEmpty()) {
                    for (String hash : resourceHash) {
                        final DraftResource resource = resMap.get(hash);
                        if (resource != null) {
                            resources.add(resource);
                        }
                    }
                }
            }

            // Drop a stale draft when there are no pending changes and no editing session, then copy the note content
            // into the draft if it is missing.
            String draftPath = getDraftPath();
            File contentFile = new File(draftPath, "content.enml");
            if (contentFile.exists()) {
                try {
                    boolean pendingChanges = account.getHelperStore().hasPendingChanges(metaInfo.getGuid(), isLinked());
                    boolean isEditing = EditingSessionManager.getInstance().hasSession(metaInfo.getGuid());
                    // Pending changes or a live editing session keep the existing draft. Errors
                    // while checking are logged and also leave the draft in place.
                    if (!pendingChanges && !isEditing) {
                        // Remove any previous draft
                        FileUtils2.deleteFileTreeByPath(draftPath);
                        contentCache = null;
                        contentFile = new File(getDraftPath(), "content.enml");
                    }
                } catch (Throwable e) {
                    LOG.error(e, null);
                }
            }
            // A missing draft file is filled from the note's stored content stream.
            if (!contentFile.exists()) {
                FileUtils2.copyStreamToFile(
                        account.getLinkedNoteProvider().openNoteStream(metaInfo.getGuid(), isLinked()),
                        new File(getDraftPath() + "/content.enml"));
            }

            // For simple content, plainText holds the whole raw content.enml text, read in
            // 2048-char chunks until read returns -1. Complex content gets no plainText and no
            // resources list, and its content path is ensured instead.
            if (isSimpleRichText()) {
                contentReader = openContentReader(false);

                char[] tempbuf = new char[2048];
                int numread = 0;
                StringBuilder plainNote = new StringBuilder("");
                while ((numread = contentReader.read(tempbuf)) >= 0) {
                    if (numread > 0) {
                        plainNote.append(tempbuf, 0, numread);
                    }
                }
                plainText = plainNote.toString();
            } else {
                plainText = null;
                resources.clear();
                ensureContentPath();
            }
        } finally {
            if (contentReader != null) {
                try {
                    contentReader.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    @Override
    public boolean isSimpleRichText() {
        // Mode 1 answers from the local flag that loadContent and getThumbnailUri set; other modes
        // defer to the parent.
        if (this.mode == 1) {
            return simpleRichText;
        }
        return super.isSimpleRichText();
    }

    /**
     * Inserts a reference to the resource into the content and registers the resource, all under
     * the editing lock. A missing hash is computed from the URI's bytes and a missing mime type
     * from the URI, and both are stored back on the resource. An exited draft is skipped, and
     * exceptions propagate after the streams are closed and the lock released.
     */
    public void appendResource(Context context, DraftResource resource) throws Exception {
        String draftGuid = metaInfo.getGuid();
        try {
            LOG.debug("appendResource::CRT::abt to get lock", null);
            EditingSessionManager.getInstance().lockEditing(draftGuid);
            LOG.debug("appendResource::CRT::got lock", null);
            if (exited) {
                return;
            }
            Reader reader = null;
            Writer writer = null;
            try {
                reader = new BufferedReader(openContentReader(true), 1024);
                writer = new BufferedWriter(openUnsavedWriter(), 1024);
                EnmlConverter enmlConverter = new EnmlConverter();
                if (resource.hash == null) {
                    resource.hash = UriFileUtils.readUriBytes(draftGuid, context, resource.uri);
                }
                if (TextUtils.isEmpty(resource.mime)) {
                    resource.mime = MimeTypes.getMimeType(resource.uri, context);
                }
                enmlConverter.insertResource(reader, writer, new EnmlConverter.ResourceInfo(resource.hash, resource.mime));
                writer.flush();
                writer.close();
                writer = null;
                reader.close();
                reader = null;

                // The resource row is written, with insertRow true, before commitContent replaces
                // content.enml.
                addResource2(context, resource, true);
                commitContent();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            }
        } finally {
            EditingSessionManager.getInstance().unlockEditing(draftGuid);
            LOG.debug("appendResource::CRT::released lock", null);
        }
    }

    /**
     * Registers a resource with the draft and copies its data into the draft folder; insertRow also
     * writes its resource row now, appendToContent also puts it at the end of the note's content.
     */
    public void addResource(DraftResource resource, boolean insertRow, boolean appendToContent) throws Exception {
        // Appending always writes the resource row, whatever insertRow says.
        if (appendToContent) {
            appendResource(context, resource);
        } else {
            addResource2(context, resource, insertRow);
        }
    }

    // source used for Complex note
    public String getSource() {
        return source;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    /**
     * Adds resource lengths to the content length under the editing lock; an empty guid gives -1.
     * Mode 1 sums draftResources, and other modes sum the resources list, which is empty for
     * complex content. Example: 4,000 bytes of content with resources of 100,000 and 250,000 bytes
     * gives 354,000.
     */
    public long getTotalResourceSize() throws Exception {
        LOG.debug("getTotalResourceSizeInDraft", null);
        String draftGuid = metaInfo.getGuid();
        try {
            LOG.debug("saveComplexRichText::CRT::abt to get lock", null);
            EditingSessionManager.getInstance().lockEditing(draftGuid);
            LOG.debug("saveComplexRichText::CRT::got lock", null);

            if (TextUtils.isEmpty(draftGuid)) {
                return -1;
            }
            long size = metaInfo.getContentLength();
            if (this.mode == 1) {
                for (DraftResource resource : draftResources) {
                    size += resource.length;
                }
            } else {
                for (DraftResource resource : resources) {
                    size += resource.length;
                }
            }
            return size;
        } finally {
            EditingSessionManager.getInstance().unlockEditing(draftGuid);
        }
    }

    /**
     * Rewrites checklist states in the content from the given map, using the same read, write and
     * commit cycle as saveComplexRichText but without rendering a preview. An exited draft is
     * skipped, and errors are logged and rethrown.
     */
    public void replaceChecklists(Map<Integer, Boolean> checklists) throws Exception {
        String draftGuid = metaInfo.getGuid();
        try {
            LOG.debug("replaceChecklists::CRT::abt to get lock", null);
            EditingSessionManager.getInstance().lockEditing(draftGuid);
            LOG.debug("replaceChecklists::CRT::got lock", null);
            if (exited) {
                return;
            }
            Reader reader = null;
            Writer writer = null;
            try {
                reader = new BufferedReader(openContentReader(true), 1024);
                writer = new BufferedWriter(openUnsavedWriter(), 1024);
                new EnmlConverter().updateChecklists(checklists, writer, reader);
                writer.flush();
                reader.close();
                reader = null;
                writer.close();
                writer = null;
                commitContent();
            } catch (Throwable e) {
                LOG.error(e.toString() + " ", e);
                throw e;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            }
        } finally {
            EditingSessionManager.getInstance().unlockEditing(draftGuid);
            LOG.debug("replaceChecklists::CRT::released lock", null);
        }
    }

    @Override
    public synchronized Uri getThumbnailUri(Context context) throws IOException {
        if (isSimpleRichText()) {
            simpleRichText = false;
            storedInSync = false;
            plainText = null;
            resources.clear();
            ensureContentPath();
        }
        ImageSizingRenderer renderer = new ImageSizingRenderer(true, getViewSize(), new ResourceCatalog(context, draftResources, isLinked(), account));
        final String mediaVideoPreviewHtml = context.getString(R.string.insert_text_html_editor);
        EditableHtmlNoteWriter enmlParser = new EditableHtmlNoteWriter(mediaVideoPreviewHtml, mediaVideoPreviewHtml);
        enmlParser.textHandler = new EditableTextHandler();
        File previewFile = new File(getDraftPath(), "note-editable.html");
        FileWriter writer = null;

        try {
            writer = new FileWriter(previewFile);
            final String styleEditable = ErrorReporter.readRawResource(context, R.raw.note_style_editable);
            writer.write(styleEditable);
            writeHtml(writer, renderer, enmlParser);
            writer.write("</body></html>");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return Uri.fromFile(previewFile);
    }

    /*
     * replace the OLD resource with the NEW resource in the draftGuid
     */
    public String replaceResource(Context context, DraftResource existingResource, DraftResource replacementResourceUri, AppAccountInfo accountInfo) throws Exception {
        String draftGuid = metaInfo.getGuid();
        try {
            LOG.debug("replaceResource::CRT::abt to get lock", null);
            EditingSessionManager.getInstance().lockEditing(draftGuid);
            LOG.debug("replaceResource::CRT::got lock", null);
            // Checked under the lock; an exited draft returns null before any size check.
            if (exited) {
                return null;
            }
            LOG.debug("checking valid upload size...", null);
            checkResourceSize(existingResource, replacementResourceUri, accountInfo); // throws noteSizeLimitException/noteSizeExceededException back to caller.
            LOG.debug("okay, valid size, continuing to try to swap resources", null);
            Reader reader = null;
            Writer writer = null;
            try {
                // Missing hashes on either resource are computed from the URI bytes and stored
                // back on the objects.
                if (existingResource.hash == null) {
                    existingResource.hash = UriFileUtils.readUriBytes(draftGuid, context, existingResource.uri);
                }
                if (replacementResourceUri.hash == null) {
                    replacementResourceUri.hash = UriFileUtils.readUriBytes(draftGuid, context, replacementResourceUri.uri);
                }
                if (!Arrays.equals(existingResource.hash, replacementResourceUri.hash)) {
                    // only update the content if the new hash is different from the old hash.
                    reader = new BufferedReader(openContentReader(true), 1024);
                    writer = new BufferedWriter(openUnsavedWriter(), 1024);
                    EnmlConverter enmlConverter = new EnmlConverter();
                    // The old hash's hex string locates the references to rewrite in the content,
                    // and later in plainText.
                    final String oldResourceHashString = MediaUtil.hashToString(existingResource.hash);
                    if (TextUtils.isEmpty(replacementResourceUri.mime)) {
                        replacementResourceUri.mime = MimeTypes.getMimeType(replacementResourceUri.uri, context);
                    }
                    enmlConverter.replaceResource(reader, writer, oldResourceHashString, new EnmlConverter.ResourceInfo(replacementResourceUri.hash,
                            replacementResourceUri.mime));
                    writer.flush();
                    writer.close();
                    writer = null;
                    reader.close();
                    reader = null;
                    // The old resource is removed first and its returned values are kept. After
                    // the new resource is added, those values, when there are any, are copied onto
                    // its row, found by its hash.
                    final ContentValues resourceValue = removeResource(existingResource, true, true);

                    addResource2(context, replacementResourceUri, true);

                    if (resourceValue.size() > 0) {
                        updateResourceByHash(replacementResourceUri.hash, resourceValue);
                    }

                    // updated the resource snapshot accordingly for complex notes.
                    final Iterator<DraftResource> tempIter = draftResources.iterator();
                    Resource tempResource = null;
                    while (tempIter.hasNext()) {
                        tempResource = tempIter.next();
                        if (Arrays.equals(tempResource.hash, existingResource.hash)) {
                            tempResource.hash = replacementResourceUri.hash;
                        }
                    }

                    // plainText holds raw ENML for simple content, and each quoted old hex hash in
                    // it is replaced by the quoted new one. Hex strings contain no regex
                    // characters, so replaceAll matches them literally.
                    if (plainText != null) {
                        final String newResourceHashString = MediaUtil.hashToString(replacementResourceUri.hash);
                        plainText = plainText.replaceAll("\"" + oldResourceHashString + "\"", "\"" + newResourceHashString + "\"");
                    }

                    commitContent();
                }
                // The URI is returned even when the hashes matched and nothing changed, for
                // example the notes URI, then /guid/resources/ and the new hex hash.
                return (isLinked() ? NoteProviderUris.LinkedNotes.uri
                        : NoteProviderUris.Notes.uri) + "/" + draftGuid + "/resources/" + replacementResourceUri.getHashHex();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            EditingSessionManager.getInstance().unlockEditing(draftGuid);
            LOG.debug("replaceResource::CRT::released lock", null);
        }
    }
}
