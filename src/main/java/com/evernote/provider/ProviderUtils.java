/*
 * Keeps a user's local note cache in order: it moves files into trash folders and deletes them,
 * clears cached note files by provider selection, stores and removes thumbnails in a per-user
 * bitmap store, and removes linked notebooks when access is revoked or the user leaves. The bulk
 * clear paths query the provider for note guids and lock each note through EditingSessionManager.
 * They skip notes flagged dirty, then reset the cached flags and delete files chosen by a
 * ClearType-derived filter. All thumbnail access goes through openThumbnailDb, which, on a failed
 * open, can trash the store once, record that in app prefs and retry. Long clears take an optional
 * interrupt flag that is checked between steps, so a clear can stop early with
 * InterruptedFileException.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.BroadcastUtils;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.room.types.NoteType;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.account.Notebook;
import com.evernote.account.RecipientSettings;
import com.evernote.api.type.RecipientStatus;
import com.evernote.account.ServiceLevel;
import com.evernote.account.SharedNotebook;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.bitmapcache.BitmapCache;
import com.evernote.bitmapcache.DiskBitmapCache;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookDuplicates;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.client.revoke.ManageRevokeResult;
import com.evernote.sync.query.CursorConverter;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.eninkcontrol.cache.PenKitUtils;
import com.evernote.eninkcontrol.model.InkSignature;
import com.evernote.thrift.TException;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.NoteProviderUris.LinkedNoteAttrData;
import com.evernote.publicinterface.NoteProviderUris.LinkedNoteTags;
import com.evernote.publicinterface.NoteProviderUris.LinkedNotebooks;
import com.evernote.publicinterface.NoteProviderUris.LinkedNotes;
import com.evernote.publicinterface.NoteProviderUris.LinkedResourceAppData;
import com.evernote.publicinterface.NoteProviderUris.LinkedResources;
import com.evernote.publicinterface.NoteProviderUris.LinkedTags;
import com.evernote.publicinterface.NoteProviderUris.Notes;
import com.evernote.publicinterface.NoteProviderUris.Preferences;
import com.evernote.publicinterface.NoteProviderUris.Shortcuts;
import com.evernote.publicinterface.NoteProviderUris.Snippets;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.search.SearchIndexer;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.cache.SnippetThumbnailCache;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.callback.ThrowingBiFunction;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers only; the private constructor below keeps the class from being instantiated.
 */
public class ProviderUtils {
    // Cached, clean linked notes that are not in a fully synced remote notebook
    private static final String cachedCleanNotesSelection = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=" + NotebookPrivilege.ALL.getValue() + ")";
    /**
     * Shared by the caller thread and by the background threads started in this class.
     */
    protected static final TaggedLogger logger = new TaggedLogger(ProviderUtils.class.getSimpleName(), null);
    /**
     * Process-wide flag so a store that keeps failing to open is reported only once; it is reset
     * when the store is trashed and recreated.
     */
    private static boolean thumbnailErrorLogged;

    /**
     * Selects what clearMatching removes. ALL, ALL_BUT_THUMBS and CONTENT get no file filter and
     * are handled by their own branches. NOTE_DATA, NOTE_ENML and NOTE_HTML each delete files by
     * extension.
     */
    public enum ClearType {
        CLEAR_TYPE_ALL,
        CLEAR_TYPE_ALL_BUT_THUMBS,
        CLEAR_TYPE_NOTE_DATA,
        CLEAR_TYPE_NOTE_ENML,
        CLEAR_TYPE_NOTE_HTML,
        CLEAR_TYPE_CONTENT
    }

    private ProviderUtils() {
    }

    /**
     * Moves a file by renaming it into the trash folder on the same storage root, chosen by path
     * prefix, because a rename generally cannot cross file systems. It returns false for a null or
     * missing file, a failed rename or any exception. On success the new trash path is added to
     * trashedFiles, if given, so the caller can delete it later.
     */
    public static boolean moveFileToTrash(File file, List<File> trashedFiles) {
        if (file != null && file.exists()) {
            try {
                // The trash entry is named with System.nanoTime, so two files moved one after the
                // other get different names; for example a path under the primary root becomes
                // primaryTrash/<nanoTime>.
                File trashFile = file.getPath().startsWith(AppLocator.file().getPrimaryRootPath()) ? new File(AppLocator.file().getPrimaryTrashPath(true) + "/" + System.nanoTime()) : new File(AppLocator.file().getSecondaryTrashPath(true) + "/" + System.nanoTime());
                if (file.renameTo(trashFile)) {
                    if (trashedFiles != null) {
                        trashedFiles.add(trashFile);
                    }
                    return true;
                }
            } catch (Exception e) {
                logger.error("moveFileToTrash::", e);
            }
        }
        return false;
    }

    /**
     * Moves a thumbnail from one guid key to another: it reads the old entry, deletes it, then
     * stores the bitmap under the new key. Equal guids return false without touching the store. A
     * missing bitmap or store also returns false.
     */
    public static boolean moveThumbnailData(String oldGuid, String newGuid, boolean isLinked, AbstractAccount account) {
        if (oldGuid.equals(newGuid)) {
            return false;
        }
        Bitmap thumbnail = getThumbnail(oldGuid, account);
        if (thumbnail == null) {
            logger.error("moveThumbnailData() bitmap is null", null);
            return false;
        }
        BitmapCache openThumbnailDb = openThumbnailDb(isLinked, account);
        if (openThumbnailDb == null) {
            logger.error("moveThumbnailData(), db is null", null);
            return false;
        }
        try {
            // The old entry is deleted before the new one is written, so if putBitmap throws, the
            // thumbnail is lost and false is returned. On success the result reflects the delete,
            // not the put.
            boolean deleteThumbnail = deleteThumbnail(oldGuid, isLinked, account);
            openThumbnailDb.putBitmap(newGuid.getBytes(), thumbnail);
            return deleteThumbnail;
        } catch (Throwable t) {
            logger.error("Cannot put thumbnail:" + newGuid, t);
            return false;
        }
    }

    /**
     * Returns true when another remote_notebooks row shares the notebook_guid of the row whose
     * guid is passed. A null cursor, an empty result or any query error all count as no siblings.
     */
    private static boolean hasSiblingNotes(AbstractAccount account, String guid) {
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(LinkedNotebooks.linkedNotebooks, new String[]{"guid"}, "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?", new String[]{guid, guid}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("Cannot complete query", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores a bitmap as an RGB_565 copy (16 bits per pixel, no alpha), keyed by the guid's bytes.
     * A full disk returns false quietly. An OutOfMemoryError is reported and then raised as a
     * RuntimeException. Any other failure is reported and returns false.
     */
    public static boolean putThumbnailBitmap(String guid, Bitmap bitmap, AbstractAccount account) throws Exception {
        if (bitmap == null) {
            logger.error("putThumbnailBitmap bitmap is null.", null);
            return false;
        }
        System.currentTimeMillis();
        // Bitmap.copy returns null when the conversion is not supported, which is handled as a
        // failed put.
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (copy == null) {
            logger.error("Unable to create RGB_565 bitmap from thumbnail data.", null);
            return false;
        }
        BitmapCache thumbnailDb = getThumbnailDb(account);
        if (thumbnailDb == null) {
            logger.error("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            thumbnailDb.putBitmap(guid.getBytes(), copy);
            return true;
        } catch (Throwable t) {
            // A full disk is an expected condition, so it is neither logged nor reported.
            if (t instanceof DiskBitmapCache.NoSpaceException) {
                return false;
            }
            boolean outOfMemory = t instanceof OutOfMemoryError;
            try {
                ErrorReporter.reportException(t);
            } catch (Exception ignored) {
            }
            logger.error("Unable to put bitmap into thumbnail data store", t);
            // Out of memory is converted to a RuntimeException so the caller stops instead of
            // trying more thumbnails.
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }
        }
        return false;
    }

    /**
     * Same storage path as putThumbnailBitmap, but the bytes are stored already compressed and are
     * not decoded. A null array returns false before the store is opened.
     */
    public static boolean putThumbnailBytes(String guid, byte[] data, AbstractAccount account) throws Exception {
        if (data == null) {
            return false;
        }
        System.currentTimeMillis();
        BitmapCache thumbnailDb = getThumbnailDb(account);
        if (thumbnailDb == null) {
            logger.error("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            thumbnailDb.putCompressed(guid.getBytes(), data);
        } catch (Throwable t) {
            logger.error("Unable to put bitmap into thumbnail data store", t);
            if (t instanceof DiskBitmapCache.NoSpaceException) {
                return false;
            }
            boolean outOfMemory = t instanceof OutOfMemoryError;
            try {
                ErrorReporter.reportException(t);
            } catch (Exception ignored) {
            }
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }
            return false;
        }
        // The in-memory snippet thumbnail is evicted only after the store write succeeded, so the
        // next read loads the new data instead of the stale copy.
        SnippetThumbnailCache.getInstance().remove(guid);
        return true;
    }

    /**
     * Best-effort deletion. A null or empty list does nothing and null entries are skipped.
     * Directories are removed recursively through FileUtils2. A failure on one entry is logged and
     * the loop goes on to the next.
     */
    public static void deleteFiles(List<File> files) {
        if (files != null && !files.isEmpty()) {
            for (File file : files) {
                if (file != null) {
                    try {
                        if (file.exists()) {
                            if (file.isDirectory()) {
                                FileUtils2.deleteDirIfExists(file);
                            } else {
                                file.delete();
                            }
                        }
                    } catch (Throwable t) {
                        logger.error("", t);
                    }
                }
            }
        }
    }

    /**
     * Deletes only the direct children of dir that the filter accepts; subfolders are not
     * searched. A null listing, such as when dir is missing or is not a directory, means nothing
     * is deleted. The result is true in every case, whatever the individual deletes return.
     */
    private static boolean deleteFilesMatching(File dir, FileFilter fileFilter) {
        File[] listFiles = dir.listFiles(fileFilter);
        if (listFiles == null) {
            return true;
        }
        for (File file : listFiles) {
            file.delete();
        }
        return true;
    }

    /**
     * Starts a new thread per call unless the list is empty. The list must not be null, and the
     * caller must not change it afterwards, because the thread reads it later.
     */
    public static void deleteFilesInBackground(final List<File> files) {
        if (!files.isEmpty()) {
            new Thread(new Runnable() {
                public void run() {
                    ProviderUtils.deleteFiles(files);
                }
            }).start();
        }
    }

    /**
     * Removes local data for linked notebooks. It first moves unsynced notes to a default
     * notebook, then deletes child rows, note files and thumbnails. If unlink is set it also
     * unlinks on the server, then marks the remaining rows REVOKED and broadcasts the deletion.
     * The return value is the list of guids that were wiped.
     */
    public static List<String> revokeLinkedNotebook(@NonNull AbstractAccount account, EvernoteSession session, Context context, List<String> linkedNotebookGuids, boolean unlink) throws FileNotFoundException {
        List<String> nonLinkedNotebooks = Collections.emptyList();
        // For business accounts, if the default business notebook is among those removed, the
        // default is switched to the fallback so it no longer points at a wiped notebook.
        if (account.getSessionInfo().getServiceLevel() == ServiceLevel.BUSINESS) {
            String businessNotebookGuid = account.getSessionInfo().getDefaultBusinessNotebookGuid();
            Iterator<String> it = linkedNotebookGuids.iterator();
            while (it.hasNext()) {
                if (it.next().equals(businessNotebookGuid)) {
                    account.getSessionInfo().setDefaultBusinessNotebookGuid(account.getSessionInfo().getBusinessNotebookGuidFallback());
                    break;
                }
            }
        }
        // If the duplicate cleanup throws, every given guid is wiped and nonLinkedNotebooks stays
        // empty.
        List<String> guidsToWipe = linkedNotebookGuids;
        try {
            ManageRevokeResult cleanUpRevokedLinkedNotebooks = LinkedNotebookDuplicates.cleanUpRevokedLinkedNotebooks(account, linkedNotebookGuids);
            guidsToWipe = cleanUpRevokedLinkedNotebooks.getRemoteNbsToWipe();
            nonLinkedNotebooks = cleanUpRevokedLinkedNotebooks.getNonLinkedNotebooks();
        } catch (Exception e) {
            logger.error("Failed to manage revokes ", e);
            ErrorReporter.reportException(e);
        }
        // With nothing to wipe the method returns here, so the unlink step, the REVOKED update and
        // the broadcast are all skipped even when unlink is true.
        if (guidsToWipe.isEmpty()) {
            return guidsToWipe;
        }
        // Notes never synced (usn=0) or marked as moved are moved into the user's default
        // notebook, or the default business notebook for business notebooks, so local work
        // survives the wipe. A failure is logged per notebook and the loop moves on.
        for (String guid : guidsToWipe) {
            try {
                String notebookGuid = account.getNotebookUtil().getNotebookGuid(guid);
                account.getNotebookUtil().refreshNotebook(notebookGuid, null, false).blockingAwait();
                // The refresh and this query use blocking calls, so the calling thread waits for
                // both.
                List<String> unsyncedNotes = NoteQueries.newSqliteQuery("linked_notes").select("guid").where("linked_notebook_guid='" + guid + "' AND (usn=0 OR was_moved=1)").observe(account, CursorConverter.STRING).toList().blockingGet();
                if (unsyncedNotes.isEmpty()) {
                    continue;
                }
                boolean isBusiness = account.getNotebookUtil().isBusinessNotebook(notebookGuid);
                String targetNotebookGuid = isBusiness ? account.getSessionInfo().getDefaultBusinessNotebookGuid() : account.getSessionInfo().getDefaultNotebookGuid();
                // The target counts as linked when the source is a business notebook or the
                // personal default is itself linked. This choice decides how the display name is
                // looked up and how the move is done.
                boolean targetIsLinked = isBusiness || account.getNotebookUtil().isLinkedNotebook(targetNotebookGuid);
                MoveNotesAsyncTask.moveNote(account, account, unsyncedNotes, true, targetNotebookGuid, account.getNotebookUtil().getNotebookNameOrShareName(targetNotebookGuid, targetIsLinked), targetIsLinked,
                        isBusiness ? account.getSessionInfo().getBusinessOwner() : account.getSessionInfo().getPersonalOwner());
            } catch (Exception e) {
                logger.error("Couldn't move unsynced notes in " + guid, e);
            }
        }
        // One IN clause is reused by every delete below; for example, guids a and b give IN
        // ("a","b").
        String inClause = " IN (\"" + TextUtils.join("\",\"", guidsToWipe) + "\")";
        logger.debug("revokeLinkedNotebook()::" + inClause + "::unlink=" + unlink, null);
        // Child tables are cleared first. The linked_notes rows are kept until the file loop below
        // has read their guids.
        account.getNoteProvider().delete(LinkedResources.linkedResources, "linked_notebook_guid" + inClause, null);
        account.getNoteProvider().delete(LinkedResourceAppData.linkedResourceAppData, "linked_notebook_guid" + inClause, null);
        account.getNoteProvider().delete(LinkedTags.linkedTags, "linked_notebook_guid" + inClause, null);
        account.getNoteProvider().delete(LinkedNoteTags.linkedNoteTags, "linked_notebook_guid" + inClause, null);
        account.getNoteProvider().delete(Snippets.LINKED_CONTENT_URI, "linked_notebook_guid" + inClause, null);
        account.getNoteProvider().delete(LinkedNoteAttrData.linkedNoteAttrData, "linked_notebook_guid" + inClause, null);
        // Both shortcut deletes always run, since + does not short-circuit. If either removed a
        // row, the shortcut timestamp is bumped, shortcuts are marked dirty and listeners are
        // notified.
        if ((account.getNoteProvider().delete(Shortcuts.shortcuts, "linked_notebook_guid" + inClause, null) + account.getNoteProvider().delete(Shortcuts.shortcuts, "identifier" + inClause + " AND shortcut_type=?", new String[]{NoteType.NOTEBOOK.getValue()})) > 0) {
            account.getSessionInfo().setShortcutsUpdateTime(System.currentTimeMillis());
            account.getConnectionInfo().setShortcutsDirty(true);
            BroadcastUtils.sendEvernoteBroadcast(context, new Intent("com.obnevio.voicenote.action.SHORTCUTS_UPDATED"));
        }
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(LinkedNotes.linkedNotes, new String[]{"guid"}, "linked_notebook_guid" + inClause, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String noteGuid = cursor.getString(0);
                    try {
                        // The note is locked so an open editor cannot write files while they are
                        // deleted. The unlock in finally runs even if cleanup throws, and an
                        // IOException from it is ignored.
                        EditingSessionManager.getInstance().lockEditing(noteGuid);
                        // Files are kept when hasSiblingNotes finds another row with the same
                        // notebook; otherwise the note folder and its thumbnail are removed.
                        if (!hasSiblingNotes(account, noteGuid)) {
                            try {
                                File file = new File(account.getLinkedNoteProvider().getNoteDirPath(noteGuid, false, false));
                                if (file.exists() && file.isDirectory()) {
                                    FileUtils2.deleteDirIfExists(file);
                                    File parentFile = file.getParentFile();
                                    if (parentFile != null) {
                                        String[] siblings = parentFile.list();
                                        // The parent folder is removed only when it is empty
                                        // afterwards. A null listing, from an I/O error, leaves it
                                        // in place.
                                        if (siblings != null && siblings.length <= 0) {
                                            parentFile.delete();
                                        }
                                    }
                                }
                                deleteThumbnail(cursor.getString(0), true, account);
                            } catch (Exception e) {
                                logger.error("revokeLinkedNotebook()::", e);
                            }
                        }
                    } finally {
                        try {
                            EditingSessionManager.getInstance().unlockEditing(noteGuid);
                        } catch (IOException ignored) {
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The note rows are removed only after their files, because the cursor above needs these
        // guids.
        account.getNoteProvider().delete(LinkedNotes.linkedNotes, "linked_notebook_guid" + inClause, null);
        // The unlink loop walks the original list, not guidsToWipe. A notebook with usn 0 was
        // never synced, so only its local row is deleted. Notebooks that cleanup found are not
        // linked get their recipient status set on the server, then their local row is deleted.
        // All others are unlinked on the server, through the business session when the record's
        // business id is the user's.
        if (unlink) {
            for (String guid : linkedNotebookGuids) {
                try {
                    if (account.getNotebookUtil().getUsn(guid, true) == 0) {
                        account.getNoteProvider().delete(LinkedNotebooks.linkedNotebooks, "guid=?", new String[]{guid});
                    } else if (nonLinkedNotebooks.contains(guid)) {
                        setNotInMyList(account, session, guid);
                        account.getNoteProvider().delete(LinkedNotebooks.linkedNotebooks, "guid=?", new String[]{guid});
                    } else {
                        LinkedNotebookRecord record = account.getNotebookUtil().getLinkedNotebookRecord(guid);
                        if (record == null || !account.getSessionInfo().isUserBusiness(record.linkedNotebook.getBusinessId())) {
                            session.unlinkLinkedNotebook(guid);
                        } else {
                            session.getBusinessSession(context).unlinkLinkedNotebook(record.linkedNotebook);
                        }
                    }
                } catch (EdamNotFoundException e) {
                    logger.error("revokeLinkedNotebook()::error", e);
                    if (!"LinkedNotebook.guid".equals(e.getIdentifier())) {
                        return guidsToWipe;
                    }
                    account.getNoteProvider().delete(LinkedNotebooks.linkedNotebooks, "guid=?", new String[]{guid});
                } catch (Exception e) {
                    logger.error("revokeLinkedNotebook()::error", e);
                    return guidsToWipe;
                }
            }
        }
        // The sync_mode of the wiped rows is set to REVOKED; rows already deleted by the unlink
        // loop are simply not matched.
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_mode", Integer.valueOf(NotebookPrivilege.REVOKED.getValue()));
        account.getSyncStateProvider().update(LinkedNotebooks.linkedNotebooks, contentValues, "guid" + inClause, null);
        Intent intent = new Intent();
        intent.setAction("com.obnevio.voicenote.action.NOTEBOOK_LOCAL_DELETED");
        intent.putExtra("is_linked_flag", true);
        // putStringArrayListExtra needs an ArrayList, so any other List type is copied first.
        if (guidsToWipe instanceof ArrayList) {
            intent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) guidsToWipe);
        } else {
            intent.putStringArrayListExtra("notebook_guids", new ArrayList<>(guidsToWipe));
        }
        BroadcastUtils.sendEvernoteBroadcast(context, intent);
        return guidsToWipe;
    }

    /**
     * Marks the shared notebook as not in the user's list on the server. If the notebook guid
     * cannot be resolved, nothing is done. A TException is rethrown, which makes the caller's
     * unlink loop stop. Any other failure is logged and swallowed, so the caller still deletes the
     * local row.
     */
    private static void setNotInMyList(@NonNull AbstractAccount account, EvernoteSession session, String linkedNotebookGuid) throws TException {
        final String notebookGuid = account.getNotebookUtil().getNotebookGuid(linkedNotebookGuid);
        if (notebookGuid != null) {
            try {
                final RecipientSettings recipientSettings = new RecipientSettings();
                recipientSettings.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST.getValue());
                session.getLinkedNotebookSession(linkedNotebookGuid).callNoteStore(new ThrowingBiFunction<NoteStoreClient, String, Object>() {
                    public Object invoke(NoteStoreClient noteStore, String authToken) throws Exception {
                        return noteStore.setNotebookRecipientSettings(authToken, notebookGuid, recipientSettings);
                    }
                }, session.getAuthenticationToken());
            } catch (TException e) {
                logger.error("Network error, throwing ", null);
                throw e;
            } catch (Throwable t) {
                logger.error("Failed to set in my list false", t);
            }
        }
    }

    /**
     * Loads the ink signature of a resource file and, if one exists, writes its JSON into the
     * ink_signature value. The note's content class is read through the current account from
     * AppLocator, not through a parameter. If anything throws, the error is logged and
     * contentValues is left unchanged.
     */
    public static void addInkSignatureIfApplicable(ContentValues contentValues, String noteGuid, String resourcePath, String mimeType, boolean isLinked) {
        try {
            InkSignature signature = InkSignature.load(Evernote.getAppContext(), resourcePath, mimeType);
            if (signature != null) {
                String contentClass = AppLocator.accountManager().getAccount().getNoteInfoProvider().getContentClass(noteGuid, isLinked);
                // A note counts as pen kit when either the note's content class matches or the
                // signature itself is flagged as pen kit.
                boolean isPenKitNote = (contentClass != null && contentClass.equals(ContentClass.HUAWEI_PENKIT_NOTE.getValue())) || signature.isPenKit;
                // Pen kit signatures are only stored when the engine can render them
                if (!isPenKitNote || PenKitUtils.isEngineAvailable()) {
                    contentValues.put("ink_signature", signature.toJson().toString());
                }
            }
        } catch (Exception e) {
            logger.error("addInkSignatureIfApplicable", e);
        }
    }

    /** Another name of cleanOldTempFiles. */
    public static void cleanTempFiles(AbstractAccount account) {
        cleanOldTempFiles(account);
    }

    /**
     * Removes temp files by age, but skips everything while any editing session is open. With an
     * account, files older than one day (86400000 ms = 24 × 60 × 60 × 1000) are removed from the
     * account temp folder. Files older than seven days (604800000 ms) are removed from the shared
     * temp folder; with a null account only the shared folder is cleaned.
     */
    public static void cleanOldTempFiles(AbstractAccount account) {
        try {
            if (EditingSessionManager.getInstance().hasSessions()) {
                logger.debug("don't wipe temp directory if there could be critical data", null);
                return;
            }
            if (account != null) {
                File tempDir = new File(AppLocator.file().getTempPath(0, false));
                if (tempDir.exists()) {
                    FileUtils2.deleteOlderThan(tempDir, 86400000L, false);
                }
            }
            File sharedTempDir = new File(AppLocator.file().getSharedTempPath());
            if (sharedTempDir.exists()) {
                FileUtils2.deleteOlderThan(sharedTempDir, 604800000L, false);
            }
        } catch (Exception e) {
            logger.error("cleanOldTempFiles failed: ", e);
        }
    }

    /**
     * Collects the children of both trash folders, not the folders themselves, and deletes them
     * either on this thread or in the background. Each folder is read in its own try, so a failure
     * on one, including a null listing passed to addAll, does not stop the other.
     */
    public static void cleanTrashes(boolean synchronous) {
        ArrayList<File> files = new ArrayList<>();
        try {
            File primaryTrash = new File(AppLocator.file().getPrimaryTrashPath(false));
            if (primaryTrash.exists()) {
                Collections.addAll(files, primaryTrash.listFiles());
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }
        try {
            File secondaryTrash = new File(AppLocator.file().getSecondaryTrashPath(false));
            if (secondaryTrash.exists()) {
                Collections.addAll(files, secondaryTrash.listFiles());
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }
        if (synchronous) {
            deleteFiles(files);
        } else {
            deleteFilesInBackground(files);
        }
    }

    /**
     * Deletes the .html files of cached notes, personal and linked. No interrupt flag is passed
     * and every exception is swallowed.
     */
    public static void clearAllHtml(AbstractAccount account) {
        try {
            clearMatching(Notes.notes, "cached=1", false, ClearType.CLEAR_TYPE_NOTE_HTML, null, account, null, "ProviderUtils.clearAllHtml");
            clearMatching(LinkedNotes.linkedNotes, "cached=1", true, ClearType.CLEAR_TYPE_NOTE_HTML, null, account, null, "ProviderUtils.clearAllHtml");
        } catch (Exception ignored) {
        }
    }

    /**
     * Frees the cache of notes last viewed before time, while keeping their thumbnails. Dirty
     * notes are excluded, as are notes in offline notebooks for personal notes and in fully synced
     * remote notebooks for linked notes. Only if either pass matched anything are notes never
     * viewed (last_viewed=0) cleared too. The result tells whether the query matched rows, not
     * whether files were actually deleted.
     */
    public static boolean clearCacheOlderThan(long time, AbstractAccount account, ContentValues contentValues, FileUtils2.InterruptFlag interruptFlag) throws FileUtils2.InterruptedFileException {
        boolean clearedNotes = clearMatching(Notes.notes, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed>0 AND last_viewed<" + time, false, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        // The non-short-circuit | ensures the linked pass runs even when the personal pass already
        // found notes.
        boolean clearedAny = clearMatching(LinkedNotes.linkedNotes, cachedCleanNotesSelection + " AND last_viewed>0 AND last_viewed<" + time, true, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, contentValues, account, interruptFlag, "ProviderUtils.clearCache") | clearedNotes;
        if (clearedAny) {
            clearMatching(Notes.notes, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed=0", false, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
            clearMatching(LinkedNotes.linkedNotes, cachedCleanNotesSelection + " AND last_viewed=0", true, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        }
        return clearedAny;
    }

    /**
     * Turns a day count into a cutoff time. Zero or negative days return false. For example,
     * days=30 gives now − 30 × 24 × 3600 × 1000 = now − 2,592,000,000 ms; the long literals keep
     * the product from overflowing int. Any exception also yields false.
     */
    public static boolean clearCacheOlderThanDays(int days, AbstractAccount account) {
        if (days > 0) {
            try {
                return clearCacheOlderThan(System.currentTimeMillis() - days * 24L * 3600L * 1000L, account, new ContentValues(), null);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static void clearCacheQuietly(Context context, AbstractAccount account, boolean removeThumbnails) {
        try {
            clearCache(context, account, removeThumbnails, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs a full cache clear and sends storage stats before and after. The order is: trash
     * folders, then .dat and .recodata of cached clean notes, then HTML, then content files of
     * uncached notes, then everything for inactive notes, then thumbnails and the search DB. The
     * interrupt flag is checked between phases, and an interrupt leaves the later phases undone.
     */
    public static void clearCache(Context context, final AbstractAccount account, boolean removeThumbnails, FileUtils2.InterruptFlag interruptFlag) throws FileUtils2.InterruptedFileException {
        Intent intent = new Intent("com.obnevio.voicenote.action.LOG_IN");
        intent.putExtra("free_mem", SystemUtils.getAvailableStorage());
        intent.putExtra("total_mem", SystemUtils.getTotalStorage());
        BroadcastUtils.sendEvernoteBroadcast(context, intent);
        try {
            // Here the whole trash folder is deleted, whereas cleanTrashes deletes only its
            // children.
            FileUtils2.deleteDirIfExists(new File(AppLocator.file().getPrimaryTrashPath(false)));
        } catch (Exception e) {
            logger.error("clearCache::", e);
        }
        FileUtils2.InterruptFlag.checkInterrupted(interruptFlag, "ProviderUtils.clearCache");
        try {
            FileUtils2.deleteDirIfExists(new File(AppLocator.file().getSecondaryTrashPath(false)));
        } catch (Exception e) {
            logger.error("clearCache::", e);
        }
        FileUtils2.InterruptFlag.checkInterrupted(interruptFlag, "ProviderUtils.clearCache");
        ContentValues contentValues = new ContentValues();
        clearMatching(Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes"), "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1)", false, ClearType.CLEAR_TYPE_NOTE_DATA, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        clearMatching(Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes"), cachedCleanNotesSelection, true, ClearType.CLEAR_TYPE_NOTE_DATA, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        clearAllHtml(account);
        FileUtils2.InterruptFlag.checkInterrupted(interruptFlag, "ProviderUtils.clearCache");
        // For uncached clean notes only the content file is removed and the note row's cached flag
        // is reset.
        clearMatching(Notes.notes, "cached=0 AND dirty=0", false, ClearType.CLEAR_TYPE_CONTENT, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        clearMatching(LinkedNotes.linkedNotes, "cached=0 AND dirty=0", true, ClearType.CLEAR_TYPE_CONTENT, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        // A null selection clears every note the inactive URI returns, along with its folder,
        // snippets and thumbnail.
        clearMatching(Uri.withAppendedPath(Notes.notes, "inactive"), null, false, ClearType.CLEAR_TYPE_ALL, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        clearMatching(Uri.withAppendedPath(LinkedNotes.linkedNotes, "inactive"), null, true, ClearType.CLEAR_TYPE_ALL, contentValues, account, interruptFlag, "ProviderUtils.clearCache");
        // Thumbnail work runs only without an interrupt flag and on background threads, so this
        // method can return before that work is done.
        if (interruptFlag == null) {
            new Thread(new Runnable() {
                public void run() {
                    ProviderUtils.logger.debug("clearing krati if it exits", null);
                    ProviderUtils.removeThumbnailFiles(account.getUserId());
                }
            }).start();
            // In-memory snippet thumbnails are evicted at once on the caller thread.
            SnippetThumbnailCache.getInstance().evictAll();
            if (removeThumbnails) {
                try {
                    logger.debug("removing thumbnails", null);
                    new Thread(new Runnable() {
                        public void run() {
                            ArrayList<File> trashedFiles = new ArrayList<>();
                            try {
                                // The close and the rename run under the ThumbnailStores class
                                // lock, so other code that takes that same lock cannot reopen the
                                // store in between.
                                synchronized (ThumbnailStores.class) {
                                    ProviderUtils.logger.debug("closing thumbnail cache", null);
                                    ThumbnailStores.closeDataStore(account);
                                    ProviderUtils.logger.debug("deleting thumbnail store, rename to trash", null);
                                    ProviderUtils.moveThumbnailStoreToTrash(account, trashedFiles);
                                }
                                ProviderUtils.logger.debug("deleting thumbnail directory", null);
                            } catch (Throwable t) {
                                ProviderUtils.logger.error("clearache:d", t);
                            }
                            try {
                                ProviderUtils.deleteFiles(trashedFiles);
                            } catch (Throwable t) {
                                ProviderUtils.logger.error("clearache:delete thumb dir", t);
                            }
                        }
                    }).start();
                } catch (Throwable t) {
                    logger.error("clearache:clearing thumbcache", t);
                }
                // The corrupted marker is removed on the caller thread with a synchronous commit,
                // independent of when the background deletion ends.
                SharedPreferences.Editor edit = Prefs.getAppPrefs(Evernote.getAppContext()).edit();
                edit.remove("THUMBNAIL_DB_CORRUPTED");
                edit.commit();
                logger.debug("removed thumbnail corrupted pref if exists", null);
                SyncService.onThumbnailsCleared();
            } else {
                // When thumbnails are kept, the store is only compacted, in the background.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            ProviderUtils.logger.debug("not removing thumbnails, but compacting", null);
                            ThumbnailStores.compactDataStore(account);
                        } catch (Throwable t) {
                            ProviderUtils.logger.error("clearCache:compaction", t);
                        }
                    }
                }).start();
            }
        }
        // Reached only if no interrupt was raised above; the search database is cleaned after the
        // note files.
        SearchIndexer.INSTANCE.cleanSearchDB(account);
        Intent intent2 = new Intent("com.obnevio.voicenote.action.LOG_IN");
        intent2.putExtra("free_mem", SystemUtils.getAvailableStorage());
        intent2.putExtra("total_mem", SystemUtils.getTotalStorage());
        BroadcastUtils.sendEvernoteBroadcast(context, intent2);
    }

    /**
     * Deletes .dat and .recodata files of cached, clean linked notes in the given notebooks; for
     * example, guids x and y select notebook_guid IN ("x","y"). Errors are swallowed.
     */
    public static void clearCachedLinkedNotebooks(Context context, AbstractAccount account, List<String> notebookGuids) {
        String selection = "cached=1 AND dirty=0 AND notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";
        try {
            clearMatching(Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes"), selection, true, ClearType.CLEAR_TYPE_NOTE_DATA, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the cached and reco_cached flags on the note's resources, then deletes the data files
     * in the note folder; the note row's own cached flag is not changed. A null filter falls back
     * to the NOTE_DATA filter. contentValues is a reused buffer and is cleared first.
     */
    private static void clearNoteData(String noteGuid, boolean isLinked, FileFilter fileFilter, ContentValues contentValues, AbstractAccount account) throws Exception {
        Uri uri;
        if (fileFilter == null) {
            fileFilter = fileFilterFor(ClearType.CLEAR_TYPE_NOTE_DATA);
        }
        File file = new File(account.getLinkedNoteProvider().getNoteDirPath(noteGuid, isLinked, false));
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        contentValues.put("reco_cached", Boolean.FALSE);
        if (isLinked) {
            uri = LinkedNotes.linkedNotes;
        } else {
            uri = Notes.notes;
        }
        account.getSyncStateProvider().update(Uri.withAppendedPath(uri, noteGuid + "/resources"), contentValues, null, null);
        deleteFilesMatching(file, fileFilter);
    }

    /**
     * Personal-note version of clearCachedLinkedNotebooks. It uses the allnotes URI and the same
     * selection pattern.
     */
    public static void clearCachedNotebook(Context context, AbstractAccount account, List<String> notebookGuids) {
        String selection = "cached=1 AND dirty=0 AND notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";
        try {
            clearMatching(Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes"), selection, false, ClearType.CLEAR_TYPE_NOTE_DATA, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception ignored) {
        }
    }

    /**
     * Core clear loop. It queries guids for the selection, then for each note takes the edit lock,
     * skips the note if dirty and applies clearType. The result is true when the query returned at
     * least one row, even if clearing later failed. It is false for a null cursor, an empty result
     * or a query error. Any exception inside the loop ends the loop quietly.
     */
    public static boolean clearMatching(Uri uri, String selection, boolean isLinked, ClearType clearType, ContentValues contentValues, AbstractAccount account, FileUtils2.InterruptFlag interruptFlag, String caller) throws FileUtils2.InterruptedFileException {
        // One ContentValues is reused for every note, so a caller-supplied instance is
        // overwritten.
        ContentValues values = contentValues == null ? new ContentValues() : contentValues;
        FileFilter fileFilter = fileFilterFor(clearType);
        Cursor cursor = null;
        boolean found = true;
        try {
            try {
                cursor = account.getNotebookProvider().query(uri, new String[]{"guid"}, selection, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    found = false;
                }
            } catch (Exception e) {
                found = false;
            }
            if (found) {
                // A failure while clearing stops the loop but still reports matches
                do {
                    String noteGuid = cursor.getString(0);
                    try {
                        EditingSessionManager.getInstance().lockEditing(noteGuid);
                        // Dirty notes keep all their files, since they hold changes that have not
                        // been synced.
                        if (!hasDirtyNote(account, noteGuid, isLinked)) {
                            if (clearType == ClearType.CLEAR_TYPE_ALL_BUT_THUMBS) {
                                clearNote(noteGuid, isLinked, false, values, account);
                            } else if (clearType == ClearType.CLEAR_TYPE_ALL) {
                                clearNote(noteGuid, isLinked, true, values, account);
                            } else if (clearType == ClearType.CLEAR_TYPE_CONTENT) {
                                // For CONTENT, only the cached flag of the note row is reset and
                                // the content file deleted; resource flags and other files stay.
                                values.clear();
                                values.put("cached", Boolean.FALSE);
                                account.getSyncStateProvider().update(Uri.withAppendedPath(Notes.notes, noteGuid), values, null, null);
                                File file = new File(account.getLinkedNoteProvider().getNoteContentPath(noteGuid, isLinked, false, false));
                                if (file.exists()) {
                                    file.delete();
                                }
                            } else if (clearType == ClearType.CLEAR_TYPE_NOTE_DATA) {
                                clearNoteData(noteGuid, isLinked, fileFilter, values, account);
                            } else if (fileFilter != null) {
                                deleteFilesMatching(new File(account.getLinkedNoteProvider().getNoteDirPath(noteGuid, isLinked, false)), fileFilter);
                            }
                        }
                    } finally {
                        // The unlock always runs. An IOException from it reaches the outer catch
                        // and ends the loop.
                        EditingSessionManager.getInstance().unlockEditing(noteGuid);
                    }
                    FileUtils2.InterruptFlag.checkInterrupted(interruptFlag, "ProviderUtils.clearCache");
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The last interrupt check runs after the cursor is closed and is tagged with the caller's
        // name.
        FileUtils2.InterruptFlag.checkInterrupted(interruptFlag, caller);
        return found;
    }

    /**
     * Deletes .enml files in the note folder and its draft subfolder, unless the note is dirty.
     * Exceptions are logged and the unlock below still runs.
     */
    public static void clearEnml(AbstractAccount account, String noteGuid, boolean isLinked) {
        FileFilter fileFilterFor = fileFilterFor(ClearType.CLEAR_TYPE_NOTE_ENML);
        try {
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            if (!hasDirtyNote(account, noteGuid, isLinked)) {
                String noteDir = account.getLinkedNoteProvider().getNoteDirPath(noteGuid, isLinked, false);
                deleteFilesMatching(new File(noteDir), fileFilterFor);
                deleteFilesMatching(new File(noteDir + "/draft"), fileFilterFor);
            }
        } catch (Exception e) {
            logger.error("clearEnml::", e);
        } catch (Throwable t) {
            try {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            } catch (IOException ignored) {
            }
            throw t;
        }
        try {
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        } catch (IOException ignored) {
        }
    }

    /**
     * Clears one note completely. It resets cached on the note row and cached plus reco_cached on
     * its resources, deletes the note folder, and deletes the parent folder if it is then empty.
     * With deleteThumbnails set it also removes the note's snippet rows and its thumbnail entry.
     */
    private static void clearNote(String noteGuid, boolean isLinked, boolean deleteThumbnails, ContentValues contentValues, AbstractAccount account) throws Exception {
        Uri uri;
        Uri noteUri;
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        if (isLinked) {
            noteUri = LinkedNotes.linkedNotes;
        } else {
            noteUri = Notes.notes;
        }
        account.getSyncStateProvider().update(Uri.withAppendedPath(noteUri, noteGuid), contentValues, null, null);
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        contentValues.put("reco_cached", Boolean.FALSE);
        if (isLinked) {
            uri = LinkedNotes.linkedNotes;
        } else {
            uri = Notes.notes;
        }
        account.getSyncStateProvider().update(Uri.withAppendedPath(uri, noteGuid + "/resources"), contentValues, null, null);
        if (deleteThumbnails) {
            account.getNoteProvider().delete(Snippets.snippets, "note_guid=?", new String[]{noteGuid});
        }
        File file = new File(account.getLinkedNoteProvider().getNoteDirPath(noteGuid, isLinked, false));
        FileUtils2.deleteDirIfExists(file);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            String[] siblings = parentFile.list();
            if (siblings != null && siblings.length <= 0) {
                parentFile.delete();
            }
        }
        if (deleteThumbnails) {
            deleteThumbnail(noteGuid, isLinked, account);
        }
    }

    /**
     * Runs only when the user folder exists. The user object file, the user folder, the thumbnail
     * folder and the user files path are moved into trash. The trash contents are then deleted on
     * this thread, and the trash folders themselves in the background.
     */
    public static void clearSdcardDirectories(AbstractAccount account) {
        try {
            File file = new File(AppLocator.file().getUserPath(account.getUserId(), false));
            if (file.exists()) {
                moveFileToTrash(EvernoteSession.getUserObjectFile(account.getUserId()), null);
                moveFileToTrash(file, null);
                ThumbnailStores.renameThumbnailDir(account.getUserId(), null);
                try {
                    moveFileToTrash(new File(AppLocator.file().getUserFilesPath(0)), null);
                } catch (Exception e) {
                    logger.error("clearEvernoteSDcardDir()::", e);
                }
                // The children are removed synchronously first; after that the now-empty trash
                // folders are removed by a background thread.
                cleanTrashes(true);
                ArrayList<File> trashDirs = new ArrayList<>();
                try {
                    trashDirs.add(new File(AppLocator.file().getPrimaryTrashPath(false)));
                } catch (Exception e) {
                    logger.error("clearEvernoteSDcardDir()::", e);
                }
                try {
                    trashDirs.add(new File(AppLocator.file().getSecondaryTrashPath(false)));
                } catch (Exception e) {
                    logger.error("clearEvernoteSDcardDir()::", e);
                }
                deleteFilesInBackground(trashDirs);
            }
        } catch (Exception e) {
            logger.error("clearEvernoteSDcardDir::", e);
        }
    }

    /**
     * Like clearEnml but for .html files, and with no dirty check, so HTML is removed even from
     * notes with unsynced changes.
     */
    public static void clearHtml(AbstractAccount account, String noteGuid, boolean isLinked) {
        try {
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            FileFilter fileFilterFor = fileFilterFor(ClearType.CLEAR_TYPE_NOTE_HTML);
            String noteDir = account.getLinkedNoteProvider().getNoteDirPath(noteGuid, isLinked, false);
            deleteFilesMatching(new File(noteDir), fileFilterFor);
            deleteFilesMatching(new File(noteDir + "/draft"), fileFilterFor);
        } catch (Exception e) {
            logger.error("clearHtml::", e);
        } catch (Throwable t) {
            try {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            } catch (IOException ignored) {
            }
            throw t;
        }
        try {
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        } catch (IOException ignored) {
        }
    }

    /**
     * Trashes the personal thumbdb and the linked/thumbdb folders under the user path, then
     * deletes them on the calling thread. Each step has its own try, so one failure does not block
     * the others.
     */
    static void removeThumbnailFiles(int userId) {
        ArrayList<File> trashedFiles = new ArrayList<>();
        try {
            File personalDb = new File(AppLocator.file().getUserPath(userId, false) + "/thumbdb");
            if (personalDb.exists()) {
                moveFileToTrash(personalDb, trashedFiles);
            }
        } catch (Throwable t) {
            logger.error("remove personal", t);
        }
        try {
            File linkedDb = new File(AppLocator.file().getUserPath(userId, false) + "/linked/thumbdb");
            if (linkedDb.exists()) {
                moveFileToTrash(linkedDb, trashedFiles);
            }
        } catch (Throwable t) {
            logger.error("remove linked", t);
        }
        try {
            deleteFiles(trashedFiles);
        } catch (Throwable t) {
            logger.error("remove tmp", t);
        }
    }

    /**
     * Removes one thumbnail entry. The in-memory snippet copy is evicted only when the store
     * reports a removal. The result is false when the store cannot be opened or the delete throws.
     */
    public static boolean deleteThumbnail(String guid, boolean isLinked, AbstractAccount account) {
        BitmapCache openThumbnailDb = openThumbnailDb(isLinked, account);
        if (openThumbnailDb == null) {
            logger.error("ThumbnailDb is null!", null);
            return false;
        }
        try {
            boolean removed = openThumbnailDb.delete(guid.getBytes());
            if (removed) {
                SnippetThumbnailCache.getInstance().remove(guid);
            }
            return removed;
        } catch (Throwable t) {
            logger.error("Cannot delete thumbnail:" + guid, t);
            return false;
        }
    }

    /**
     * Returns null for types that are handled without a filter; clearNoteData replaces a null with
     * the NOTE_DATA filter. The filter keeps clearType and matches by suffix; for example,
     * abc.recodata is accepted for NOTE_DATA but rejected for NOTE_ENML.
     */
    private static FileFilter fileFilterFor(final ClearType clearType) {
        if (clearType == ClearType.CLEAR_TYPE_ALL || clearType == ClearType.CLEAR_TYPE_ALL_BUT_THUMBS || clearType == ClearType.CLEAR_TYPE_CONTENT) {
            return null;
        }
        return new FileFilter() {
            public boolean accept(File file) {
                if (file == null) {
                    return false;
                }
                String name = file.getName();
                ClearType type = clearType;
                if (type == ClearType.CLEAR_TYPE_NOTE_DATA) {
                    return name.endsWith(".dat") || name.endsWith(".recodata");
                }
                if (type == ClearType.CLEAR_TYPE_NOTE_ENML) {
                    return name.endsWith(".enml");
                }
                if (type == ClearType.CLEAR_TYPE_NOTE_HTML) {
                    return name.endsWith(".html");
                }
                return false;
            }
        };
    }

    /**
     * Reads the bitmap stored under the guid's bytes. Null is returned when the store cannot be
     * opened or the read throws.
     */
    public static Bitmap getThumbnail(String guid, AbstractAccount account) {
        try {
            BitmapCache thumbnailDb = getThumbnailDb(account);
            if (thumbnailDb != null) {
                return thumbnailDb.getBitmap(guid.getBytes());
            }
            logger.debug("no thumbnail db", null);
            return null;
        } catch (Throwable t) {
            logger.error("Cannot get thumbnail." + guid, t);
            return null;
        }
    }

    /**
     * Always uses the non-linked recovery rule in openThumbnailDb; the store itself is chosen by
     * user id only.
     */
    public static BitmapCache getThumbnailDb(AbstractAccount account) {
        return openThumbnailDb(false, account);
    }

    /**
     * Opens the user's thumbnail store by user id; isLinked only decides how a failure is handled.
     * A full disk returns null without recovery. On any other failure the store is trashed and
     * reopened when the call is linked or no earlier trash was recorded. Otherwise null is
     * returned, and the failure is reported once per process.
     */
    public static BitmapCache openThumbnailDb(boolean isLinked, AbstractAccount account) {
        try {
            return ThumbnailStores.openDataStore(account.getUserId());
        } catch (Throwable t) {
            if (t instanceof DiskBitmapCache.NoSpaceException) {
                return null;
            }
            SharedPreferences appPrefs = Prefs.getAppPrefs(Evernote.getAppContext());
            boolean deletedOnce = appPrefs.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
            boolean onInternalStorage = appPrefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
            // Both prefs are set to true, so a later non-linked failure goes to the log-once
            // branch instead of trashing again.
            if (isLinked || !deletedOnce) {
                // Corrupted store: trash it once and recreate it on internal storage
                ArrayList<File> trashedFiles = new ArrayList<>();
                ThumbnailStores.renameThumbnailDir(account.getUserId(), trashedFiles);
                // The old store folder is renamed first, then deleted in the background, so the
                // reopen below starts with an empty folder.
                deleteFilesInBackground(trashedFiles);
                appPrefs.edit().putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true).putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true).commit();
                if (onInternalStorage) {
                    ErrorReporter.reportException(new Exception("thumbnail corrupted delete once,already on internal storage"));
                } else {
                    ErrorReporter.reportException(new Exception("thumbnail corrupted delete once,moving to internal storage"));
                }
                // Reset so that if the recreated store fails later, the failure is reported again.
                thumbnailErrorLogged = false;
                try {
                    return ThumbnailStores.openDataStore(account.getUserId());
                } catch (Throwable t2) {
                    logger.error("thumbnail:second create", null);
                    ErrorReporter.reportException(t2);
                    return null;
                }
            } else {
                if (!thumbnailErrorLogged) {
                    thumbnailErrorLogged = true;
                    if (onInternalStorage) {
                        logger.error("Thumbnail is on internal storage", null);
                    } else {
                        logger.error("Thumbnail is on external storage", null);
                    }
                    ErrorReporter.reportException(t);
                }
                return null;
            }
        }
    }

    /**
     * Builds a one-row cursor over Preferences.projection. getInt returns type for column 0 and
     * value for every other column; getLong and getString return the same value for every column.
     * fillWindow writes getInt as a long for types 1 and 2, longValue for type 3, and stringValue
     * for any other type.
     */
    public static Cursor createSingleRowCursor(final int type, final int value, final long longValue, final String stringValue) {
        return new StubCursor() {
            public String[] getColumnNames() {
                return Preferences.projection;
            }

            public int getCount() {
                return 1;
            }

            public int getInt(int column) {
                if (column == 0) {
                    return type;
                }
                if (column != 1) {
                    return value;
                }
                return value;
            }

            public long getLong(int column) {
                return longValue;
            }

            public String getString(int column) {
                return stringValue;
            }

            public void fillWindow(int position, @NonNull CursorWindow cursorWindow) {
                // Only position 0 exists; any other start position leaves the window untouched.
                if (position >= 0 && position < 1) {
                    // The reference is held while the window is filled and released in finally,
                    // even when an IllegalStateException is swallowed.
                    cursorWindow.acquireReference();
                    try {
                        int oldPos = this.mPos;
                        // mPos is set one before the start so the first moveToNext lands on it.
                        // For position 0, mPos goes to −1, moveToNext moves to 0, and the next
                        // moveToNext fails because getCount is 1. The old position is restored
                        // afterwards.
                        this.mPos = position - 1;
                        cursorWindow.clear();
                        cursorWindow.setStartPosition(position);
                        int columnCount = getColumnCount();
                        cursorWindow.setNumColumns(columnCount);
                        // Types 1 and 2 are written as ints, 3 as long, anything else as string
                        while (moveToNext() && cursorWindow.allocRow()) {
                            for (int column = 0; column < columnCount; column++) {
                                if (type != 1 && type != 2) {
                                    if (type == 3) {
                                        if (!cursorWindow.putLong(longValue, this.mPos, column)) {
                                            // When a value does not fit, the partly written row is
                                            // freed and filling stops for that row.
                                            cursorWindow.freeLastRow();
                                            break;
                                        }
                                    } else if (!cursorWindow.putString(stringValue, this.mPos, column)) {
                                        cursorWindow.freeLastRow();
                                        break;
                                    }
                                } else if (!cursorWindow.putLong(getInt(column), this.mPos, column)) {
                                    cursorWindow.freeLastRow();
                                    break;
                                }
                            }
                        }
                        this.mPos = oldPos;
                    } catch (IllegalStateException ignored) {
                    } finally {
                        cursorWindow.releaseReference();
                    }
                }
            }
        };
    }

    /**
     * Returns true when the note's row has dirty=1. Query exceptions are not caught here and go to
     * the caller.
     */
    private static boolean hasDirtyNote(AbstractAccount account, String noteGuid, boolean isLinked) throws Exception {
        Cursor cursor = null;
        try {
            if (isLinked) {
                cursor = account.getNotebookProvider().query(LinkedNotes.linkedNotes, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{noteGuid, "1"}, null);
            } else {
                cursor = account.getNotebookProvider().query(Notes.notes, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{noteGuid, "1"}, null);
            }
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Leaves a shared notebook if allowed, then revokes it, with unlink, together with all its
     * duplicate links. A null account throws IllegalStateException. When leaving is not permitted,
     * the method logs and returns without any change.
     */
    public static void leaveLinkedNotebook(AbstractAccount account, EvernoteSession session, Context context, String linkedNotebookGuid) throws Exception {
        if (account == null) {
            throw new IllegalStateException("Not logged in");
        }
        boolean canLeave;
        // Leaving is allowed at once when canLeaveWithoutCheck says so. Otherwise local
        // restrictions are used if they exist, or the server's link info is fetched. In both cases
        // leaving is allowed unless the restrictions set noSetInMyList.
        if (!account.getNotebookUtil().canLeaveWithoutCheck(linkedNotebookGuid)) {
            if (!account.getNotebookUtil().hasLocalRestrictions(linkedNotebookGuid)) {
                try {
                    canLeave = !session.getLinkedNotebookSession(linkedNotebookGuid).getLinkInfo(new SharedNotebook()).notebook.getRestrictions().isNoSetInMyList();
                } catch (EdamNotFoundException e) {
                    logger.warn("No longer have access to this Notebook.", null);
                    canLeave = true;
                } catch (ContentDecodeException e) {
                    // Only a decode error with message shareKey, or feedback with message
                    // authenticationToken, allows removal; any other message is rethrown.
                    if (!e.getMessage().equals("shareKey")) {
                        throw e;
                    }
                    logger.warn("Bad LinkedNotebook, allow removal", null);
                    canLeave = true;
                } catch (AppFeedbackInfo e) {
                    if (!e.getMessage().equals("authenticationToken")) {
                        throw e;
                    }
                    logger.warn("Can't get notebook with this LinkedNotebook, allow removal", null);
                    canLeave = true;
                } catch (TException e) {
                    throw e;
                }
            } else {
                canLeave = !((Notebook) NotePermissions.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet()).isNoSetInMyList();
            }
        } else {
            canLeave = true;
        }
        if (!canLeave) {
            logger.warn("Ignoring call to leave -- user has no permission to do so.", null);
            return;
        }
        SQLiteDatabase writableDatabase = account.getDatabase().getWritableDatabase();
        HashSet<String> guids = new HashSet<>();
        Cursor cursor = null;
        try {
            // The LEFT JOIN returns the linked row even when there are no duplicates, and d.guid
            // is then null. For a link with two duplicates there are two rows, both with the same
            // l.guid, and the HashSet reduces them to three guids.
            cursor = writableDatabase.rawQuery("SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?", new String[]{linkedNotebookGuid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String guid = cursor.getString(0);
                    String duplicateGuid = cursor.getString(1);
                    if (guid != null) {
                        guids.add(guid);
                    }
                    if (duplicateGuid != null) {
                        guids.add(duplicateGuid);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Every collected guid is revoked with unlink, so each one is unlinked on the server or
        // deleted locally.
        revokeLinkedNotebook(account, session, context, new ArrayList<>(guids), true);
    }

    /**
     * Renames the user's thumbnail folder into trash and appends the trashed paths to
     * trashedFiles. The result is true whatever the rename did.
     */
    public static boolean moveThumbnailStoreToTrash(AbstractAccount account, List<File> trashedFiles) {
        ThumbnailStores.renameThumbnailDir(account.getUserId(), trashedFiles);
        return true;
    }
}
