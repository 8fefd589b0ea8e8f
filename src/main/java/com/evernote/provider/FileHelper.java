/*
 * Maps notes and their attachments to paths in an account's storage and downloads anything that
 * isn't on disk yet. FileHelper.create returns an AccountFileHelper for an open account and
 * otherwise a shared stub that logs a warning on each call and then throws, returns null or false,
 * or does nothing. In AccountFileHelper, note paths start from getNoteDirectory (user directory,
 * optional /linked, /notes, the guid's first three characters, the guid), which checks the result
 * stays under the notes root; content.enml, draft/, ydoc/, <hash>.dat and <hash>.recodata sit
 * below it. getFileForUri matches a provider URI, resolves the path and, when the mode is exactly
 * "r", downloads missing content or resources through a session, then sets cached flags in the
 * provider tables. Per-note edit locks from EditingSessionManager guard the draft choice and file
 * moves, and offline search indexing is paused around some note and resource downloads.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.room.types.note.ResourceDataType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteShareClient;
import com.evernote.client.NoteSharingSession;
import com.evernote.client.NoteSyncWriter;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.download.AsyncBitmapListener;
import com.evernote.client.download.BitmapDownloadService;
import com.evernote.database.type.Resource;
import com.evernote.enml.BaseEnmlRenderer;
import com.evernote.enml.HtmlNoteWriter;
import com.evernote.enml.ViewSize;
import com.evernote.ink.InkRenderer;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.bezier.ClientUtils;
import com.evernote.search.SearchIndexer;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.Query;
import com.evernote.render.AttachmentIcons;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.render.ImageResourceWriter;
import com.evernote.render.ResourceCatalog;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.AccountUpdateGuids;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Features;
import com.evernote.util.FileUtils2;
import com.evernote.util.NotificationHelper;
import com.evernote.util.SearchHelper;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.SystemUtils;
import com.obnevio.voicenote.R;
import app.util.BroadcastUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Abstract base. Each path or download operation is abstract, the alias methods below delegate to
 * those operations, and removeNote and removeLinkedNote go through clearCachedNote, which only
 * AccountFileHelper overrides.
 */
public abstract class FileHelper {

    /**
     * Shared with both nested implementations; the stub writes its warning through it on every
     * call.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forClass(FileHelper.class);

    /**
     * Projection for a personal resources row fetched by guid; findResourcePath and
     * findResourcePathForGuid read note_guid at index 2 and the hash blob at index 3, so
     * reordering these names breaks both lookups.
     */
    private static final String[] NOTE_COLUMNS = new String[]{"guid", "mime", "note_guid", "hash"};

    /**
     * Same projection for a linked resources row, read by the same positions in the linked
     * branches of findResourcePath and findResourcePathForGuid.
     */
    private static final String[] LINKED_NOTE_COLUMNS = new String[]{"guid", "mime", "note_guid", "hash"};

    /**
     * downloadNoteContent reads its cursor by position: 0 guid, 1 usn, 2 cached, 3 content_length,
     * 4 title, and 5 to 7 the three task times for the Reminder. syncNote's and syncLinkedNote's
     * queries pass this array, so the order here must stay in step with those indices.
     */
    public static final String[] NOTE_SYNC_COLUMNS = new String[]{"guid", "usn", "cached", "content_length", "title",
            "task_date", "task_due_date", "task_complete_date"};

    /**
     * Matches every rendering name generateHtmlNote produces, for example note-v5-8-0-2914.html or
     * note-v5-8-0-2914scaled.html; before writing a new rendering, generateHtmlNote deletes all
     * files in the note directory that match it.
     */
    private static final String NOTE_HTML_FILE_PATTERN = "^note-v.+html$";

    /**
     * Bound handed to ImageResourceWriter when a zoomed-inline rendering is asked for; the plain
     * BaseEnmlRenderer path takes no size.
     */
    private static final ViewSize THUMBNAIL_SIZE = new ViewSize(240, 240);

    /**
     * Shared stub returned by create for an account that isn't open. Each override logs a warning;
     * the path getters, the two stream openers, downloadNote and both snippet fetches throw
     * FileNotFoundException or IOException, getCachedContentPath and getDatFileName return null,
     * downloadLinkedNote and syncNote return false, and the rest return without doing anything. It
     * doesn't override clearCachedNote, so removeNote on the stub reaches the base method, which
     * also only warns.
     */
    private static final FileHelper NO_OP = new FileHelper() {
        @Override
        public String getResourceFilePath(String noteGuid, String resHash, boolean forLinkedNote, boolean createIfNeeded)
                throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            // Callers see the same exception type they get for a missing file, so a closed account
            // looks like absent content.
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public InputStream openNoteStream(String noteGuid, boolean forLinkedNote) throws IOException {
            LOG.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public InputStream openYDocStream(String noteGuid, boolean forLinkedNote, boolean isLocal) throws IOException {
            LOG.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public void markResourceCached(String noteGuid, String resGuid, String file, String mime) {
            LOG.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadNote(Context context, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception {
            LOG.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public String getCachedContentPath(String noteGuid, boolean forLinkedNotebook) {
            LOG.warn("Called on no-op file helper", null);
            // Returns null instead of throwing, so callers of getCachedContentPath must already
            // handle a null path.
            return null;
        }

        @Override
        public void downloadNoteContent(Cursor cursor, BaseSession sess, String notebookGuid, String noteStoreUrl, int currentCount)
                throws Exception {
            LOG.warn("Called on no-op file helper", null);
        }

        @Override
        public boolean downloadLinkedNote(String guid) {
            LOG.warn("Called on no-op file helper", null);
            // false is also what AccountFileHelper returns when a linked download fails, so
            // callers can't tell the two apart.
            return false;
        }

        @Override
        public void syncLinkedNote(String noteGuid, boolean isActive, com.evernote.account.SharedNotebook linkedNotebook) throws Exception {
            LOG.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadLinkedRecoData(String noteGuid, String resHash, String recoData) throws Exception {
            LOG.warn("Called on no-op file helper", null);
        }

        @Override
        public Map<String, String> getLinkedSnippets(com.evernote.account.SharedNotebook linkedNotebook, List<String> guids) throws Exception {
            LOG.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public boolean syncNote(String noteGuid, boolean downloadResources) {
            LOG.warn("Called on no-op file helper", null);
            // Same result as a failed sync in AccountFileHelper, which also returns false rather
            // than throwing.
            return false;
        }

        @Override
        public void syncNoteContent(String noteGuid, boolean isActive, BaseSession sess) throws Exception {
            LOG.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadRecoData(Context c, String noteGuid, String resHash, File dest) throws Exception {
            LOG.warn("Called on no-op file helper", null);
        }

        @Override
        public Map<String, String> fetchSnippets(List<String> guids) throws Exception {
            LOG.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        @NonNull
        public String getEnmlPath(String noteGuid, boolean forLinked, boolean createIfNeeded, boolean isProtectEditing)
                throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDraftDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @NonNull
        public String getNoteDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getYDocDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getFileForUri(Uri uri, String mode) throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Nullable
        @Override
        public String getRecognitionPath(String noteGuid, String resHash, boolean forLinked, boolean createIfNeeded)
                throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDatFileName(String resourceHash) {
            LOG.warn("Called on no-op file helper", null);
            // Returns null instead of a name, so any path built by concatenating this result would
            // contain the text "null".
            return null;
        }

        @Override
        public String getDraftAwareResourcePath(String noteGuid, String resHash, boolean forLinkedNotebook, boolean create)
                throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String findResourcePath(String resGuid, boolean forLinkedNote, boolean createIfNeeded) throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String findResourcePathForGuid(Context c, String resGuid, boolean forLinkedNote, boolean createIfNeeded)
                throws FileNotFoundException {
            LOG.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }
    };

    /**
     * Calls SystemUtils.hasEnoughMemory with the application context and drops its answer; the
     * download methods call this before they open output files, and nothing in the code here
     * branches on the result.
     */
    static void initialize() {
        SystemUtils.hasEnoughMemory(Evernote.getAppContext());
    }

    /**
     * The choice is made once, when the helper is created: a returned AccountFileHelper keeps
     * working with its account object even if that account is closed later, because nothing here
     * checks isOpen again.
     */
    public static FileHelper create(@NonNull AbstractAccount account) {
        return account.isOpen() ? new AccountFileHelper(account) : NO_OP;
    }

    /**
     * Name of the recognition file for a hex hash: "0a1b" gives "0a1b.recodata", and a null hash
     * gives "null.recodata" by string concatenation. getRecognitionPath and the recognition URI
     * branches put this name directly in the note directory.
     */
    public static String toRecoDataName(String resourceHash) {
        return resourceHash + ".recodata";
    }

    /**
     * Path of <hash>.dat in the note directory; unlike findResourcePath it never looks into
     * draft/. createIfNeeded makes the note directory.
     */
    public abstract String getResourceFilePath(String noteGuid, String resHash, boolean forLinkedNote, boolean createIfNeeded)
            throws FileNotFoundException;

    /**
     * Stream over the note's content file; AccountFileHelper first fetches the note when the file
     * is missing or not flagged cached. The caller owns and must close the stream.
     */
    public abstract InputStream openNoteStream(String noteGuid, boolean forLinkedNote) throws IOException;

    /**
     * Stream over the note's local or remote YDoc content under ydoc/; AccountFileHelper skips the
     * server fetch for local content.
     */
    public abstract InputStream openYDocStream(String noteGuid, boolean forLinkedNote, boolean isLocal) throws IOException;

    /**
     * Sets the cached flag on a personal resource row, with ink signature data when the mime calls
     * for it, once its file has been written.
     */
    public abstract void markResourceCached(String noteGuid, String resGuid, String file, String mime);

    /**
     * Fetches a note from the server and writes it to the local tables; isLinked picks the
     * linked-notebook route, where linkedNotebookGuid may be null.
     */
    public abstract void downloadNote(Context c, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception;

    public abstract String getCachedContentPath(String noteGuid, boolean forLinkedNotebook);

    /**
     * Downloads content for the note at the cursor's current row; the cursor must carry
     * NOTE_SYNC_COLUMNS in that order.
     */
    public abstract void downloadNoteContent(Cursor cursor, BaseSession sess, String notebookGuid, String noteStoreUrl, int currentCount)
            throws Exception;

    /**
     * true only when the linked note and its content were fetched; AccountFileHelper reports
     * errors by log and broadcast instead of throwing.
     */
    public abstract boolean downloadLinkedNote(String guid);

    public abstract void syncLinkedNote(String noteGuid, boolean isActive, com.evernote.account.SharedNotebook linkedNotebook) throws Exception;

    /**
     * Writes a linked resource's recognition data to the path given as recoData.
     */
    public abstract void downloadLinkedRecoData(String noteGuid, String resHash, String recoData) throws Exception;

    /**
     * Fetches snippets for the given note guids from a linked notebook and stores them locally;
     * the result maps note guid to snippet.
     */
    public abstract Map<String, String> getLinkedSnippets(com.evernote.account.SharedNotebook linkedNotebook, List<String> guids) throws Exception;

    /**
     * Refreshes a personal note and its content from the server; failures give false rather than
     * an exception.
     */
    public abstract boolean syncNote(String noteGuid, boolean downloadResources);

    public abstract void syncNoteContent(String noteGuid, boolean isActive, BaseSession sess) throws Exception;

    /**
     * Writes recognition data, alternate data or search text to dest depending on the resource's
     * data type, skipping types that offline search or account features don't allow.
     */
    public abstract void downloadRecoData(Context c, String noteGuid, String resHash, File dest) throws Exception;

    /**
     * Personal-account counterpart of getLinkedSnippets.
     */
    public abstract Map<String, String> fetchSnippets(List<String> guids) throws Exception;

    /**
     * Content file path that accounts for drafts; isProtectEditing lets an unused draft directory
     * be deleted during the lookup.
     */
    @NonNull
    public abstract String getEnmlPath(String noteGuid, boolean forLinked, boolean createIfNeeded, boolean isProtectEditing)
            throws FileNotFoundException;

    public abstract String getDraftDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException;

    @NonNull
    public abstract String getNoteDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException;

    public abstract String getYDocDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException;

    /**
     * Resolves a provider URI to a file path, downloading only when mode equals "r".
     */
    public abstract String getFileForUri(Uri uri, String mode) throws FileNotFoundException;

    /**
     * Null when the resource has no recognition data or the note guid is null.
     */
    @Nullable
    public abstract String getRecognitionPath(String noteGuid, String resHash, boolean forLinked, boolean createIfNeeded) throws FileNotFoundException;

    public abstract String getDatFileName(String resourceHash);

    /**
     * Points into draft/ whenever that directory exists, whether or not the resource file is
     * there.
     */
    public abstract String getDraftAwareResourcePath(String noteGuid, String resHash, boolean forLinkedNotebook, boolean create)
            throws FileNotFoundException;

    /**
     * Null when no resource row has that guid; otherwise the draft copy is preferred if its file
     * exists.
     */
    public abstract String findResourcePath(String resGuid, boolean forLinkedNote, boolean createIfNeeded) throws FileNotFoundException;

    public abstract String findResourcePathForGuid(Context c, String resGuid, boolean forLinkedNote, boolean createIfNeeded)
            throws FileNotFoundException;

    // Other names that callers use for the members above.

    /** The note's directory (content, resources and recognition data live in it). */
    public String getNoteDirPath(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
        return getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
    }

    /**
     * Same directory as getNoteDirPath; this and the next two names only delegate.
     */
    public String getNotePath(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
        return getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
    }

    public String getDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
        return getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
    }

    public String getResourceDir(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
        return getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
    }

    /** The note's draft directory. */
    public String getAlternateDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
        return getDraftDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
    }

    /** The note's ENML file (the draft's while it is edited). */
    public String getNoteFilePath(String noteGuid, boolean forLinked, boolean createIfNeeded, boolean isProtectEditing) throws FileNotFoundException {
        return getEnmlPath(noteGuid, forLinked, createIfNeeded, isProtectEditing);
    }

    /**
     * Same path as getNoteFilePath, including the draft handling.
     */
    public String getNoteContentPath(String noteGuid, boolean forLinked, boolean createIfNeeded, boolean isProtectEditing) throws FileNotFoundException {
        return getEnmlPath(noteGuid, forLinked, createIfNeeded, isProtectEditing);
    }

    /** The note's content file that recovery renders into (see getEnmlPath). */
    public String getHtmlFilePath(String noteGuid, boolean forLinked, boolean createIfNeeded, boolean isProtectEditing) throws FileNotFoundException {
        return getEnmlPath(noteGuid, forLinked, createIfNeeded, isProtectEditing);
    }

    /**
     * Resource file path by resource guid; null when the row is unknown.
     */
    public String getResourcePath(String resGuid, boolean forLinkedNote, boolean createIfNeeded) throws FileNotFoundException {
        return findResourcePath(resGuid, forLinkedNote, createIfNeeded);
    }

    /**
     * This and the next two names open the same stream as openNoteStream, so they may download
     * before returning.
     */
    public InputStream openInputStream(String noteGuid, boolean forLinkedNote) throws IOException {
        return openNoteStream(noteGuid, forLinkedNote);
    }

    public InputStream openContentStream(String noteGuid, boolean forLinkedNote) throws IOException {
        return openNoteStream(noteGuid, forLinkedNote);
    }

    public InputStream openEnmlStream(String noteGuid, boolean forLinkedNote) throws IOException {
        return openNoteStream(noteGuid, forLinkedNote);
    }

    /**
     * Same behaviour as downloadRecoData, including its type and feature checks.
     */
    public void downloadRecognition(Context c, String noteGuid, String resHash, File dest) throws Exception {
        downloadRecoData(c, noteGuid, resHash, dest);
    }

    public void downloadLinkedRecognition(String noteGuid, String resHash, String recoData) throws Exception {
        downloadLinkedRecoData(noteGuid, resHash, recoData);
    }

    /**
     * Takes the personal note's downloaded content off the device (marked uncached, its files
     * deleted) so that it is fetched again; a dirty note is kept.
     */
    public void removeNote(String noteGuid, boolean deleteThumbnails) {
        // Thumbnails go too only when deleteThumbnails is set; the clear itself happens in
        // clearCachedNote.
        clearCachedNote(noteGuid, false, deleteThumbnails);
    }

    /** Another name of removeNote: the cleared content is downloaded again when the note is next opened. */
    public void reloadNote(String noteGuid, boolean deleteThumbnails) {
        removeNote(noteGuid, deleteThumbnails);
    }

    /** removeNote for a note in a linked notebook (its thumbnail stays). */
    public void removeLinkedNote(String noteGuid) {
        // Passes false for thumbnails, so a linked note always keeps them.
        clearCachedNote(noteGuid, true, false);
    }

    /**
     * Base version only warns; the stub inherits it, so removing notes through the stub changes
     * nothing on disk or in the tables.
     */
    protected void clearCachedNote(String noteGuid, boolean isLinked, boolean deleteThumbnails) {
        LOG.warn("Called on no-op file helper", null);
    }

    /**
     * Works on one open account: directories come from the account id in its session info, rows
     * come from the notebook and sync-state providers, and downloads go through sessions built
     * mostly from that session info.
     */
    private static final class AccountFileHelper extends FileHelper {

        private final AbstractAccount account;

        /**
         * Captured at construction; its account id names the user and base directories, and it
         * seeds the account sessions created by most download methods.
         */
        private final AppAccountInfo syncSession;

        AccountFileHelper(AbstractAccount account) {
            this.account = account;
            syncSession = account.getSessionInfo();
        }

        @Override
        protected void clearCachedNote(String noteGuid, boolean isLinked, boolean deleteThumbnails) {
            // Appending the guid to the notes or linked-notes URI makes clearMatching act on that
            // single note row.
            Uri noteUri = Uri.withAppendedPath(isLinked ? NoteProviderUris.LinkedNotes.linkedNotes
                    : NoteProviderUris.Notes.notes, noteGuid);
            try {
                // Uses CLEAR_TYPE_ALL when thumbnails should be removed and
                // CLEAR_TYPE_ALL_BUT_THUMBS otherwise. Failures are only logged, so callers can't
                // tell whether anything was cleared.
                ProviderUtils.clearMatching(noteUri, null, isLinked, deleteThumbnails
                                ? ProviderUtils.ClearType.CLEAR_TYPE_ALL : ProviderUtils.ClearType.CLEAR_TYPE_ALL_BUT_THUMBS,
                        null, account, null, "FileHelper.removeNote");
            } catch (Exception e) {
                LOG.error("removeNote - " + noteGuid, e);
            }
        }

        /**
         * Row data that downloadResourcesByHash keeps between its query pass and its download
         * pass: resource guid, target path and mime.
         */
        private static final class ResourceInfo {
            final String guid;

            final String path;

            final String mime;

            ResourceInfo(String guid, String path, String mime) {
                this.guid = guid;
                this.path = path;
                this.mime = mime;
            }
        }

        /**
         * Throws FileNotFoundException unless path, after canonicalization, lies strictly below
         * baseDir. A separator is added to the base before the prefix test, so for base /u/notes
         * the path /u/notes/abc/x passes, /u/notes-old/x fails, and the base itself fails. A guid
         * beginning with "../" climbs out of the notes root and is rejected.
         */
        private static void checkInside(String baseDir, String path) throws FileNotFoundException {
            String base;
            String target;
            try {
                base = new File(baseDir).getCanonicalPath();
                target = new File(path).getCanonicalPath();
            } catch (IOException e) {
                // A path that can't be canonicalized is treated as outside the base.
                throw new FileNotFoundException("Cannot resolve path: " + path);
            }
            // The ternary avoids a doubled separator when the canonical base already ends in one,
            // as the root directory does.
            if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                throw new FileNotFoundException("Path is not inside " + baseDir + ": " + path);
            }
        }

        /**
         * Renders the ink data in inkFile to a PNG beside res and returns that PNG file, all under
         * the note's edit lock. An existing readable PNG is returned without rendering again, so
         * the PNG is only rebuilt after it is deleted.
         */
        private File renderInkFile(String noteGuid, File res, String inkFile) throws FileNotFoundException {
            try {
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                // The PNG name is the resource name plus "ink.png": for res "x.dat" it is
                // "x.datink.png".
                File inkSignature = new File(res.getParent(), res.getName() + "ink.png");
                if (inkSignature.canRead() && inkSignature.isFile()) {
                    return inkSignature;
                }
                // The input stream opens outside the inner try, so a missing ink file throws
                // FileNotFoundException out of the method, after the outer finally has released
                // the lock.
                InputStream in = new FileInputStream(inkFile);
                FileOutputStream out = new FileOutputStream(inkSignature);
                try {
                    final Display d = ClipboardUtils.getWindowManager(Evernote.getAppContext()).getDefaultDisplay();
                    // Width is 95 percent of the display's longer side, but at least 480: a 1080
                    // by 1920 display gives 1824, while 400 by 300 gives 380 and so 480.
                    int outputWidth = Math.max(
                            (int) ((Math.max(d.getWidth(), d.getHeight())) * 0.95),
                            480);
                    new InkRenderer(in, outputWidth)
                            .writePng(out);
                    LOG.info("Wrote ink file: " + inkSignature, null);
                } catch (Throwable e) {
                    LOG.info("Failed to render ink file:" + res, e);
                    // A failed render deletes the partial PNG so the reuse check above won't pick
                    // it up on the next call.
                    inkSignature.delete();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore
                    }
                    try {
                        // fsync before close makes the PNG reach storage before the edit lock is
                        // released.
                        out.getFD().sync();
                        out.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                return inkSignature;
            } finally {
                try {
                    // unlockEditing declares IOException; it is ignored so that the PNG result or
                    // the original exception is what leaves the method.
                    EditingSessionManager.getInstance().unlockEditing(noteGuid);
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        /**
         * Downloads a resource by note guid and hash straight to path. The call is skipped when
         * the file already exists. On error the partial file is deleted and the error is logged
         * and rethrown.
         */
        private void downloadHistoryResource(String noteGuid, String resHash, String path) throws Exception {
            Context context = Evernote.getAppContext();
            String dest = path;
            File destFile = new File(dest);
            FileOutputStream out = null;
            SyncConnection conn = null;
            // An existing file counts as complete; its size or hash isn't checked, so this call
            // never replaces it.
            if (destFile.exists()) {
                LOG.debug("##### downloadHistoryResourceIfNeededV2 exists --- " + destFile.getPath(), null);
                return;
            } else {
                LOG.debug("##### downloadHistoryResourceIfNeededV2 not exists --- " + destFile.getPath(), null);
            }

            try {
                // The output file is created before the session is obtained, so every failure
                // after this point goes through the catch that deletes it.
                out = new FileOutputStream(destFile);
                EvernoteSession editSession = EvernoteService.getSession2(context, syncSession);
                // A single-note share session is used when the note came from one; otherwise the
                // account session serves.
                BaseSession session = editSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (session == null) {
                    session = editSession;
                }
                conn = session.getSyncConnection();
                LOG.debug("##### downloadHistoryResourceIfNeededV2  ---noteGuid: " + noteGuid + ",,,resHash: " + resHash, null);
                // The whole resource arrives as one byte array from getResourceByHash and is
                // written in a single call.
                out.write(session.getResourceByHash(conn, noteGuid, resHash));
            } catch (Exception e) {
                EvernoteProvider.LOG.error("downloadRecoData()::error=", e);
                destFile.delete();
                throw e;
            } finally {
                // The connection is closed on both success and failure; the stream is synced and
                // closed afterwards, with errors from that step ignored.
                if (conn != null) {
                    conn.close();
                }

                if (out != null) {
                    try {
                        out.getFD().sync();
                        out.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        /**
         * Downloads, one at a time and synchronously, each linked resource row of the note that
         * matches extraWhere and whose file is missing or not flagged cached. extraWhere is joined
         * with AND ahead of the guid test: "mime LIKE 'image/%'" becomes "mime LIKE 'image/%' AND
         * note_guid=?", while null or empty adds nothing.
         */
        private void downloadLinkedNoteResources(String noteGuid, String extraWhere) throws Exception {

            String whereClause = !TextUtils.isEmpty(extraWhere) ? extraWhere + " AND " : "";
            whereClause = whereClause + "note_guid" + "=?";

            Cursor cursor = account.getNotebookProvider()
                    .query(
                            NoteProviderUris.LinkedResources.linkedResources,
                            new String[]{"cached", "guid", "mime", "note_guid", "linked_notebook_guid"},
                            whereClause,
                            new String[]{noteGuid},
                            null);

            // A null cursor ends the call without downloading anything.
            if (cursor == null)
                return;

            try {
                boolean hasNext = true;
                // hasNext starts true and moveToFirst's result is ignored, so the isAfterLast test
                // is what stops the loop at once on an empty cursor.
                for (cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                    if (cursor.isAfterLast()) {
                        break;
                    }

                    String guid = cursor.getString(1);
                    boolean cached = cursor.getInt(0) > 0;

                    // findResourcePath looks the row up again by guid; null means no row, and a
                    // file on disk together with the cached flag means nothing is needed.
                    String path = findResourcePath(guid, true, false);
                    if (path == null || (new File(path).exists() && cached)) {
                        continue;
                    }

                    // Passes the row's own note_guid (index 3) and mime (index 2); an exception
                    // from one resource ends the loop and propagates to the caller.
                    downloadLinkedResource(cursor.getString(3), guid, cursor.getString(2), path);
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Fetches a linked resource's bytes into a temp file through the linked notebook's
         * session, flags the linked row cached together with any ink signature data, and then
         * moves the temp file to path under the note's edit lock.
         */
        private void downloadLinkedResource(String noteGuid, String resGuid, String mime, String path) throws Exception {
            Context context = Evernote.getAppContext();

            String dest = path;
            EvernoteSession editSession = EvernoteService.getSession2(context, syncSession);
            // The linked notebook is resolved from the note before any file is opened; without it
            // the call ends with an IOException and nothing is written.
            com.evernote.account.SharedNotebook linkedNotebook = account.getNotebookProvider().fetchNotebookForLinkedNote(noteGuid);
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }

            initialize();
            FileOutputStream out = null;
            BufferedOutputStream bufferedOut = null;
            PowerManager.WakeLock lock = null;
            // Writing to a temp file keeps a partly downloaded resource out of path until the
            // move.
            File tempFile = DeviceHelper.getTempFile();
            boolean deleteTempFile = false;

            try {

                BaseSession session = editSession.getLinkedNotebookSession(context, linkedNotebook);
                out = new FileOutputStream(tempFile);
                bufferedOut = new BufferedOutputStream(out);

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running while the data streams in; it is
                // released in the try on success and in the finally on any failure.
                lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Evernote:SyncService");
                lock.acquire();
                session.readResourceData(resGuid, bufferedOut);
                ContentValues values = new ContentValues();
                values.put("cached", true);
                // Flush and fsync before close so the ink signature check reads the complete file.
                bufferedOut.flush();
                out.getFD().sync();
                out.close();
                out = null;
                // The ink check reads the temp path because the data hasn't been moved to path
                // yet.
                ProviderUtils.addInkSignatureIfApplicable(values, noteGuid, tempFile.getAbsolutePath(), mime, true);
                // The row is flagged cached before the move; readers such as
                // downloadResourceIfNeeded also test that the file exists, so a failed move is
                // noticed on the next read.
                account.getSyncStateProvider().update(NoteProviderUris.LinkedResources.linkedResources, values, "guid=?", new
                        String[]{resGuid});
                lock.release();
                lock = null;
            } catch (Exception e) {
                LOG.info("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e);
                // An access-revoked error also requests a sync, so the notebook's sharing state
                // gets refreshed elsewhere.
                if (SyncService.isAccessRevokedError(e)) {
                    SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked(3)," + getClass().getName());
                }
                // Tells the finally to delete the partial temp file once its stream is closed.
                deleteTempFile = true;
                throw e;
            } finally {
                try {
                    // out is null after a successful close, so this block only flushes, syncs and
                    // closes on the error path.
                    if (out != null) {
                        if (bufferedOut != null) {
                            bufferedOut.flush();
                        }
                        out.getFD().sync();
                        out.close();
                        if (deleteTempFile) {
                            FileUtils2.deleteFileQuietly(tempFile);
                        }
                    }
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }
            }

            try {
                // The move runs under the note's edit lock, as do the other writes into note
                // directories here.
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                FileUtils2.moveFile(tempFile, new File(dest));
            } catch (Exception e) {
                // A failed move is swallowed: path is deleted and the method still returns
                // normally after logging success.
                FileUtils2.deleteFileQuietly(new File(dest));
            } finally {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
            LOG.debug("Wrote resource file: " + dest, null);
        }

        /**
         * Looks up a linked resource by guid and downloads it to resourceFile when the file is
         * missing or the row isn't flagged cached. A missing row is logged and ignored; a dirty
         * row keeps the local file, so local changes are never overwritten here.
         */
        private void downloadResourceIfNeeded(String resourceGuid, String resourceFile) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNotebookProvider().query(
                        NoteProviderUris.LinkedResources.linkedResources, new String[]{"note_guid", "cached", "dirty", "mime"},
                        "guid=?", new String[]{resourceGuid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    LOG.error("Couldn't find resource with guid=" + resourceGuid + " in DB", null);
                    return;
                }

                boolean dirty = cursor.getInt(2) > 0;
                if (dirty) {
                    LOG.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                    return;
                }

                boolean cached = (cursor.getInt(1) > 0);

                File file = new File(resourceFile);
                if (!file.exists() || !cached) {
                    LOG.debug("Syncing resource: " + resourceGuid + "...", null);
                    // Creates the linked note directory so the target directory exists before
                    // downloadLinkedResource moves the temp file into resourceFile.
                    getNoteDirectory(cursor.getString(0), true, true);
                    downloadLinkedResource(cursor.getString(0), resourceGuid, cursor.getString(3), resourceFile);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Same as downloadResourceIfNeeded but looks the row up by note guid and lower-case hex
         * hash. md5Hash must be lower-case hex to match.
         */
        private void downloadLinkedResourceIfNeeded(String noteGuid, String md5Hash, String dest) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNotebookProvider().query(
                        NoteProviderUris.LinkedResources.linkedResources, new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, md5Hash}, null);
                // When several rows share the hash, only the first one decides the dirty and
                // cached checks and the guid downloaded.
                if (cursor == null || !cursor.moveToFirst()) {
                    LOG.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + md5Hash + " in DB", null);
                    return;
                }

                boolean dirty = cursor.getInt(2) > 0;
                if (dirty) {
                    LOG.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                    return;
                }

                boolean cached = (cursor.getInt(0) > 0);

                File file = new File(dest);
                if (!file.exists() || !cached) {
                    LOG.debug("Syncing linked resource, noteguid: " + noteGuid + ", hash: " + md5Hash + "...", null);
                    // The linked note directory is created before the download so the final move
                    // has somewhere to land.
                    getNoteDirectory(noteGuid, true, true);
                    downloadLinkedResource(noteGuid, cursor.getString(1), cursor.getString(3), dest);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Personal counterpart of downloadLinkedNoteResources: each row matching extraWhere whose
         * file is missing or not flagged cached goes to downloadResource, which blocks when
         * waitForDownload is set and otherwise queues an async download and moves on.
         */
        private void downloadNoteResources(String noteGuid, String extraWhere, boolean waitForDownload) throws
                Exception {

            String whereClause = !TextUtils.isEmpty(extraWhere) ? extraWhere + " AND " : "";
            whereClause = whereClause + "note_guid=?";

            Cursor cursor = account.getNotebookProvider().query(
                    NoteProviderUris.Resources.resources, new String[]{"cached", "guid", "mime"}, whereClause,
                    new String[]{noteGuid}, null);

            if (cursor == null)
                return;

            try {
                boolean hasNext = true;
                for (cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                    if (cursor.isAfterLast()) {
                        break;
                    }

                    String guid = cursor.getString(1);
                    boolean cached = (cursor.getInt(0) > 0);

                    String path = findResourcePath(guid, false, false);
                    if (path == null || (new File(path).exists() && cached)) {
                        continue;
                    }

                    // mime is column 2; the note guid passed in lets downloadResource choose a
                    // shared or public session for the note.
                    downloadResource(guid, path, cursor.getString(2), waitForDownload, noteGuid);
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Queues async downloads for the note's resources whose hex hashes are listed, skipping
         * rows that are dirty, flagged cached or already on disk, and finally empties hashes. The
         * query finds the rows, a map keyed by hash keeps the ones to fetch, and a second pass
         * walks hashes so downloads start in the caller's order; a hash listed twice is queued
         * twice.
         */
        private void downloadResourcesByHash(String noteGuid, ArrayList<String> hashes) throws Exception {
            final int hashesCount = hashes.size();

            HashMap<String, ResourceInfo> info = new HashMap<>();

            // One placeholder per hash: three hashes give "(?,?,?)" and an empty list gives "()".
            StringBuilder sb = new StringBuilder().append('(');
            if (hashesCount > 0)
                sb.append('?');
            for (int i = 1; i < hashesCount; i++) {
                sb.append(",?");
            }
            sb.append(')');

            final String where = "note_guid=? AND lower(hex(hash) ) IN " + sb.toString();

            // Arguments line up with the where clause: the note guid first, then the hashes in
            // list order.
            ArrayList<String> selectionArgs = new ArrayList<>(hashesCount + 1);
            selectionArgs.add(noteGuid);
            selectionArgs.addAll(hashes);

            Cursor cursor = account.getNotebookProvider().query(
                    NoteProviderUris.Resources.resources, new String[]{"cached", "hash", "guid", "dirty",
                            "mime"},
                    where, selectionArgs.toArray(new String[selectionArgs.size()]), null);

            if (cursor == null)
                return;

            try {
                boolean hasNext = true;
                for (cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {

                    if (cursor.isAfterLast()) {
                        break;
                    }

                    // The map key is the row's hash converted with toHexString; it has to equal
                    // the caller's string exactly for the second pass to find the row.
                    String resHash = EvernoteStoreUtils.toHexString(cursor.getBlob(1));
                    boolean cached = (cursor.getInt(0) > 0);
                    String guid = cursor.getString(2);
                    boolean dirty = cursor.getInt(3) != 0;

                    if (dirty || cached) {
                        continue;
                    }

                    String path;
                    String datFileName;
                    String noteFileDir;
                    // The note directory isn't created here; the draft copy of <hash>.dat is
                    // preferred when it exists, the same rule findResourcePath uses.
                    noteFileDir = getNoteDirectory(noteGuid, false, false);
                    datFileName = getDatFileName(resHash);
                    if (new File(noteFileDir + "/" + "draft/" + datFileName).exists()) {
                        path = noteFileDir + "/" + "draft/" + datFileName;
                    } else {
                        path = noteFileDir + "/" + datFileName;
                    }

                    // A file on disk is enough to skip the resource, even when its cached flag is
                    // unset.
                    if (new File(path).exists()) {
                        continue;
                    }

                    info.put(resHash, new ResourceInfo(guid, path, cursor.getString(4)));
                }

                for (String hash : hashes) {
                    ResourceInfo resourceInfo = info.get(hash);
                    if (resourceInfo == null) {
                        continue;
                    }
                    // false queues the download, so this method returns before any of these files
                    // exist.
                    downloadResource(resourceInfo.guid, resourceInfo.path, resourceInfo.mime, false, noteGuid);
                }
            } finally {
                cursor.close();
                // Clearing in the finally empties the caller's list even when a download throws;
                // getFileForUri hands in a fresh list per call.
                hashes.clear();
            }
        }

        /**
         * Picks a session for the note, asks it for the resource URL, and fetches that URL to
         * resFile through the account's download store. A note reached through a single-note share
         * uses that share's session and adds its store URL as an extra, a public note uses a
         * public-note session and adds its URL, and anything else keeps the account session;
         * note_guid is added in every case.
         */
        private void downloadResource(String resourceGuid, String resFile, String mime,
                                      boolean waitForDownload, final String noteGuid) throws Exception {

            initialize();
            EvernoteSession editSession = EvernoteService.getSession2(Evernote.getAppContext(), syncSession);
            BaseSession session = editSession;
            HashMap<String, Object> extras = new HashMap<>();
            NoteShareClient sc = account.getSyncHelper();

            final NoteLinkUtils.NoteLinkTarget note = sc.getSharedNoteInfo(noteGuid);
            final PublicNoteUrl url;
            if (note != null) {
                extras.put("SINGLE_NOTE_STORE_URL", note.url);
                session = editSession.getSingleSession(note.url, note.noteGuid);
            } else if ((url = sc.getPublicNoteUrl(noteGuid)) != null) {
                session = editSession.getSingleSessionForPublicNote(url);
                extras.put("PUBLIC_NOTE_URL", url.getUri().toString());
            }

            extras.put("note_guid", noteGuid);

            final String downloadUrl = session.getNoteResourceURL(resourceGuid);

            final long started = System.nanoTime();
            if (waitForDownload) {
                // Blocking path: the row is flagged cached and search indexing restarted only
                // after download returns, and a thrown error skips both.
                account.getHelperStoreSecond().download(Uri.parse(downloadUrl), resFile, extras);
                final long ended = System.nanoTime();
                markResourceCached(noteGuid, resourceGuid, resFile, mime);
                SearchIndexer.INSTANCE.startSearchIndex(true, true);

            } else {
                // Async path: returns at once and leaves flagging to the listener, which acts only
                // on STATUS_DONE, so a failed or unfinished download leaves the row uncached.
                account.getHelperStoreSecond().downloadAsync(
                        Uri.parse(downloadUrl), resFile, new AsyncBitmapListener() {
                            @Override
                            public void onResult(Uri uri, int retCode, Object object, long requestId, Object[] params) {
                                final long ended = System.nanoTime();

                                // 20 signals a finished download
                                if (retCode != BitmapDownloadService.STATUS_DONE) {
                                    return;
                                }
                                try {
                                    // Errors here are logged because no caller is waiting on this
                                    // callback to receive them.
                                    markResourceCached(noteGuid, resourceGuid, resFile, mime);
                                    SearchIndexer.INSTANCE.startSearchIndex(true, true);
                                } catch (Exception e) {
                                    EvernoteProvider.LOG.error("async download exception:", e);
                                }

                            }
                        }, null, extras);
            }
        }

        /**
         * Personal resource by guid: a missing row is logged and ignored, a dirty row keeps the
         * local file, and otherwise the resource is downloaded synchronously when the file is
         * missing or not flagged cached. With offline search on, indexing is paused before the
         * download and the resume is queued in a finally, so it goes out even when the download
         * throws.
         */
        private void downloadResourceByGuid(String resourceGuid, String resourceFile) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNotebookProvider().query(
                        NoteProviderUris.Resources.resources, new String[]{"cached", "guid", "note_guid",
                                "has_recognition", "reco_cached", "dirty", "mime"}, "guid=?",
                        new String[]{resourceGuid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    LOG.error("Couldn't find resource with guid=" + resourceGuid + " in DB", null);
                    return;
                }

                boolean dirty = cursor.getInt(5) > 0;
                if (dirty) {
                    LOG.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                    return;
                }

                // Reads cached by column name, though the projection also puts it at index 0.
                boolean cached = (cursor.getInt(cursor.getColumnIndex("cached")) > 0);

                File file = new File(resourceFile);
                if (!file.exists() || !cached) {
                    LOG.debug("Syncing resource: " + resourceGuid + "...", null);
                    // Column 2 is the note guid; its directory is created before the blocking
                    // download writes into it.
                    getNoteDirectory(cursor.getString(2), false, true);
                    final boolean isOfflineSearchEnabled = SearchHelper.isOfflineSearchEnabled();
                    if (isOfflineSearchEnabled) {
                        Intent intent = new Intent("com.obnevio.voicenote.action.PAUSE_SEARCH_INDEXING");
                        AppLocator.accountManager().putAccountExtra(intent, account);
                        EvernoteService.enqueueIntent(intent);
                    }
                    try {
                        downloadResource(cursor.getString(1), resourceFile, cursor.getString(6), true,
                                cursor.getString(2));
                    } finally {
                        if (isOfflineSearchEnabled) {
                            final Intent intent = new Intent("com.obnevio.voicenote.action.RESUME_SEARCH_INDEXING");
                            AppLocator.accountManager().putAccountExtra(intent, account);
                            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                        }
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Same checks as downloadResourceByGuid, but finds the row by note guid and lower-case hex
         * hash and downloads without pausing search indexing.
         */
        private void downloadResourceByHash(String noteGuid, String resHash, String resourceFile) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNotebookProvider().query(
                        NoteProviderUris.Resources.resources, new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resHash}, null);
                // Only the first row with this hash is considered; a missing one is logged and the
                // call returns without error.
                if (cursor == null || !cursor.moveToFirst()) {
                    LOG.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + resHash + " in DB", null);
                    return;
                }

                boolean dirty = cursor.getInt(2) > 0;
                if (dirty) {
                    LOG.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                    return;
                }

                boolean cached = (cursor.getInt(0) > 0);

                File file = new File(resourceFile);
                if (!file.exists() || !cached) {
                    LOG.debug("Syncing resource, noteguid: " + noteGuid + ", hash: " + resHash + "...", null);
                    getNoteDirectory(noteGuid, false, true);
                    downloadResource(cursor.getString(1), resourceFile, cursor.getString(3), true, noteGuid);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Plain-content shortcut for getFileForUri: no YDoc handling and no draft deletion.
         */
        @NonNull
        private String fetchEnmlPathForNote(String mode, String noteGuid, boolean forLinked) throws IOException {
            return fetchEnmlPath(mode, noteGuid, forLinked, false, false);
        }

        /**
         * Resolves the content path (draft-aware, YDoc-aware) and, only when mode equals "r",
         * fetches the note first if the file is missing or its cached flag is off. A mode
         * containing "w" creates the note directory and never fetches, so "rw" gets a path to
         * whatever is already on disk.
         */
        @NonNull
        private String fetchEnmlPath(String mode, String noteGuid, boolean forLinked, boolean isYDoc, boolean isLocal) throws IOException {
            LOG.debug(new StringBuilder().append("Fetching the ENML path for ").append(noteGuid).append(", mode = ").append(mode)
                    .append(" isLinked = ").append(forLinked).append(" isYDoc = ").append(isYDoc).toString(), null);
            // isProtectEditing is false, so an unused draft is never deleted on this path.
            String enmlFile = resolveContentPath(noteGuid, forLinked, mode.contains("w"), false, isYDoc, isLocal);

            boolean fileExists = new File(enmlFile).exists();
            boolean isCached = isEnmlCached(noteGuid, forLinked);
            LOG.debug("fileExists ? " + fileExists + ", isEnmlCached? " + isCached, null);

            if (mode.equals("r") && (!(fileExists && isCached))) {
                if (!isYDoc || !isLocal) {//本地编辑 ydo 资料 不需要去下载它的 Enml 正文
                    getNoteDirectory(noteGuid, forLinked, true);
                    // Linked notes go through downloadLinkedNote and personal ones through
                    // syncNote without resources; either returning false becomes
                    // FileNotFoundException. For a YDoc read this syncs the note, whose content
                    // download writes remote_content.ydoc for rte notes.
                    if (forLinked ? !downloadLinkedNote(noteGuid) : !syncNote(noteGuid, false)) {
                        final String errorMessage = "Failed to download ENML for note, "
                                + "guid: " + noteGuid + ", linked: " + forLinked;

                        throw new FileNotFoundException(errorMessage);
                    }
                }
            }

            return enmlFile;
        }

        /**
         * Renders the note's content to HTML in the note directory under the note's edit lock and
         * returns the file's absolute path. The name encodes the hash list and the scaled flag,
         * and an existing file with that name is returned as is; otherwise every older rendering
         * is deleted and a new one is written from the note's resource rows. When mediaUrls is
         * given it receives the renderer's media list.
         */
        private String generateHtmlNote(String id, boolean isLinked,
                                        List<String> mediaHashes, boolean useZoomedInline,
                                        boolean useContentClassStyle,
                                        ArrayList<String> mediaUrls) throws IOException {
            Context context = Evernote.getAppContext();

            File file = null;
            try {
                EditingSessionManager.getInstance().lockEditing(id);


                if (mediaHashes == null) {
                    mediaHashes = new ArrayList<>();
                }
                // The hash is String.hashCode of the list's text: an empty or null list gives
                // "[]", whose hash is 91 × 31 + 93 = 2914, so the name is note-v5-8-0-2914.html,
                // or note-v5-8-0-2914scaled.html for zoomed inline.
                final int media_hashcode = mediaHashes.toString().hashCode();
                String fileName = "note-v5-8-0-" + Integer.toString(media_hashcode) + (useZoomedInline ? "scaled" : "")
                        + ".html";

                // The directory isn't created here; if it is missing the content check or the
                // FileWriter fails and the call ends in an IOException.
                String notePath = getNoteDirectory(id, isLinked, false);
                file = new File(notePath, fileName);
                if (!file.exists()) {
                    File startDir = new File(notePath);
                    if (startDir.exists()) {
                        final Pattern pattern = Pattern.compile(NOTE_HTML_FILE_PATTERN);
                        // Every file matching NOTE_HTML_FILE_PATTERN is removed, including
                        // renderings for other hash lists and the scaled variant.
                        File[] found = startDir.listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                return pattern.matcher(filename).find();
                            }
                        });

                        // remove any files that don't match the currently desired version
                        if (found != null) {
                            for (File deleteFile : found) {
                                if (deleteFile != null) {
                                    LOG.debug("deleting old version file=" + deleteFile.getName(), null);
                                    deleteFile.delete();
                                }
                            }
                        }
                    }

                    // now generate a new file
                    String htmlContentPath = getEnmlPath(id, isLinked, false, true);
                    File htmlContentFile = new File(htmlContentPath);
                    if (!(htmlContentFile.isFile() && htmlContentFile.canRead())) {
                        throw new FileNotFoundException("ENML file at: " + htmlContentFile + " does not exist.");
                    }

                    // Rows are read straight from the account database, from resources or
                    // linked_resources, and each becomes a Resource for the catalog the renderer
                    // uses.
                    SQLiteOpenHelper dbHelper = this.account.getDatabase();
                    List resources = new ArrayList<>();

                    Cursor cursor = null;
                    if (isLinked) {
                        cursor = dbHelper.getWritableDatabase().query("linked_resources", null, "note_guid= ?", new String[]{id}, null,
                                null,
                                null);
                    } else {
                        cursor = dbHelper.getWritableDatabase().query("resources", null, "note_guid=?", new String[]{id}, null, null,
                                null);
                    }

                    if (cursor != null) {
                        try {
                            boolean hasNext = true;
                            for (cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                                if (cursor.isAfterLast()) {
                                    break;
                                }
                                Resource res = new Resource(
                                        cursor, isLinked);
                                resources.add(res);
                            }
                        } finally {
                            cursor.close();
                            cursor = null;
                        }
                    }

                    Writer writer = null;
                    try {
                        HtmlNoteWriter enmlWriter = new HtmlNoteWriter();
                        BaseEnmlRenderer enmlRenderer;
                        // Zoomed inline uses ImageResourceWriter with the 240 by 240 bound;
                        // otherwise BaseEnmlRenderer renders with the same catalog and icons.
                        if (useZoomedInline) {
                            enmlRenderer = new ImageResourceWriter(new ResourceCatalog(context, resources, isLinked, this.account),
                                    new AttachmentIcons(context), THUMBNAIL_SIZE);
                        } else {
                            enmlRenderer = new BaseEnmlRenderer(new ResourceCatalog(context, resources, isLinked, this.account),
                                    new AttachmentIcons(context));
                        }
                        // Buffer is 1.3 times the content size, capped at 65536: 20000 bytes give
                        // 26000, 100000 bytes give 130000 and so 65536, and an empty file gives 0
                        // and so 65536.
                        int garbageSize = (int) (htmlContentFile.length() * 1.3f);
                        int bufferSize = ((garbageSize < 65536) && (garbageSize != 0)) ? garbageSize : 65536;
                        writer = new BufferedWriter(new FileWriter(file), bufferSize);
                        // The style sheet from raw resources goes first, then the rendered body,
                        // then the closing tags.
                        if (!useContentClassStyle)
                            writer.append(ErrorReporter.readRawResource(context, R.raw.note_style));
                        else
                            writer.append(ErrorReporter.readRawResource(context, R.raw.note_style_content_class));

                        // loadHashes is only called for a non-empty hash list.
                        if (mediaHashes.size() > 0)
                            enmlWriter.loadHashes(htmlContentFile, mediaHashes);

                        enmlWriter.write(htmlContentFile,
                                enmlRenderer,
                                writer);

                        // The renderer's media list is collected after rendering; getFileForUri
                        // then hands it to downloadResourcesByHash.
                        if (mediaUrls != null) {
                            mediaUrls.addAll(enmlRenderer.getMediaList());
                        }

                        writer.append("</body></html>");
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                        LOG.error("getHTMLNote()::error in generating HTML file", e);
                        // The half-written file is removed so a later call regenerates it instead
                        // of returning it by name; the new IOException has no message or cause,
                        // the details are only in the log.
                        file.delete();
                        throw new IOException();
                    } finally {
                        if (null != writer) {
                            try {
                                writer.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } finally {
                // Runs on every exit, including the early return of an existing rendering and
                // every exception.
                EditingSessionManager.getInstance().unlockEditing(id);
            }

            return file.getAbsolutePath();
        }

        /**
         * Reads the cached column of the note's row from notes or linked_notes through the
         * writable database; no row or a null cursor counts as not cached.
         */
        private boolean isEnmlCached(String noteGuid, boolean linked) throws IOException {
            Cursor cursor = null;
            try {
                final SQLiteOpenHelper database = this.account.getDatabase();
                if (linked) {
                    cursor = Query.forTable("linked_notes")
                            .setProjection("cached")
                            .setSelection("guid=?")
                            .setSelectionArgs(noteGuid)
                            .query(database.getWritableDatabase());
                } else {
                    cursor = Query.forTable("notes")
                            .setProjection("cached")
                            .setSelection("guid=?")
                            .setSelectionArgs(noteGuid)
                            .query(database.getWritableDatabase());
                }

                if (cursor != null && cursor.moveToFirst())
                    return cursor.getInt(0) > 0;
                else
                    return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Writes note content (ENML, or Base64-encoded RTE content when remoteContent) to a temp
         * file and renames it over the final file. On error the temp file is cleaned up and the
         * error is logged and rethrown. When isCached is set and the file exists, nothing is
         * downloaded.
         */
        private void downloadContent(String noteGuid, BaseSession sess, boolean linked, boolean isCached, boolean remoteContent) throws Exception {
            FileOutputStream out = null;
            File tempFile = null;

            try {
                final String contentPath;

                // Rte content goes to ydoc/remote_content.ydoc and plain content to content.enml,
                // with their directories created on the way.
                if (remoteContent) {
                    contentPath = getYDocDirectory(noteGuid, linked, true) + "/" + "remote_content.ydoc";
                } else {
                    contentPath = getNoteDirectory(noteGuid, linked, true) + "/" + "content.enml";
                }

                File contentFile = new File(contentPath);

                if (isCached) {
                    if (contentFile.exists()) {
                        EvernoteProvider.LOG.debug("Content file is cached: " + noteGuid, null);
                        return;
                    }
                    EvernoteProvider.LOG.debug("Content marked as cached, but file missing: " + noteGuid, null);
                }

                initialize();
                // The temp file sits in the account's base directory, named tmp_ydoc_ or tmp_enml_
                // plus the current time in milliseconds.
                String tmpFilePath = new StringBuilder().append(
                        AppLocator.file().getBaseDirectory(syncSession.getAccountId()))
                        .append(remoteContent ? "/tmp_ydoc_" : "/tmp_enml_").append(System.currentTimeMillis()).toString();
                tempFile = new File(tmpFilePath);

                out = new FileOutputStream(tempFile);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(out);

                if (remoteContent) {
                    com.evernote.account.PathSampler rteRequest = new com.evernote.account.PathSampler();
                    rteRequest.setGuid(noteGuid);
                    rteRequest.setIncludeRteContent(true);
                    SyncConnection conn = sess.getSyncConnection();
                    com.evernote.account.EnhancedNoteContent rteContent = conn.getClient().getEnhancedNoteContent(sess.getAuthenticationToken(), rteRequest);
                    if (null != rteContent && null != rteContent.getRteContent()) {
                        // Rte bytes are stored Base64 encoded with Base64.DEFAULT, which wraps
                        // lines, so readers must decode the file before use.
                        bufferedOut.write(Base64.encode(rteContent.getRteContent(), Base64.DEFAULT));
                    } else {
                        // With no rte content only a log line is written, and the empty temp file
                        // still replaces the content file below.
                        EvernoteProvider.LOG.info("Get rte content error.", null);
                    }
                } else {
                    sess.readNoteContent(noteGuid, bufferedOut);
                }
                bufferedOut.flush();

                out.getFD().sync();
                out.close();
                out = null;

                // The old file is deleted before the rename because File.renameTo isn't guaranteed
                // to replace an existing target; until the rename succeeds no content file exists.
                boolean deleted = contentFile.delete();
                EvernoteProvider.LOG.info("Deleted old content:" + deleted, null);

                if (!tempFile.renameTo(contentFile)) {
                    throw new IOException("Failed to rename temp to final file");
                }

                EvernoteProvider.LOG.debug("Download content: wrote content file: " + contentFile.getPath(), null);

            } catch (Exception e) {
                EvernoteProvider.LOG.error("downloadContent()::error=", e);
                // out is null after a successful close, so this only closes the stream when the
                // failure came before the rename.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (tempFile != null) {
                    FileUtils2.deleteFileQuietly(tempFile);
                }
                throw e;
            }
        }

        /**
         * Upsert: updates the note's snippets row and, when no row was changed, inserts one with
         * usn 0. A null snippet writes nothing.
         */
        private void saveSnippet(String noteGuid, String snippet) {
            if (snippet == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("snippet", snippet);
            if (account.getSyncStateProvider().update(NoteProviderUris.Snippets.snippets, values, "note_guid=?", new
                    String[]{noteGuid}) == 0) {
                values.put("note_guid", noteGuid);
                values.put("usn", 0);
                account.getSyncStateProvider().insert(NoteProviderUris.Snippets.snippets, values);
            }
        }

        /**
         * A null map is ignored and a null snippet is stored as an empty string so the row still
         * exists; fromLinked only changes the log text.
         */
        private void saveSnippets(Map<String, String> results, boolean fromLinked) {
            if (results == null)
                return;

            for (Map.Entry<String, String> e : results.entrySet()) {
                String snippet = e.getValue() == null ? "" : e.getValue();
                saveSnippet(e.getKey(), snippet);
                LOG.debug(new StringBuilder("Downloaded snippets for ").append((fromLinked ? "linked " : "")).append(
                        "guid=").append(e.getKey()).toString(), null);
            }
        }

        @Override
        public String getResourceFilePath(String noteGuid, String resHash, boolean forLinkedNote, boolean createIfNeeded)
                throws FileNotFoundException {
            // Never looks into draft/, unlike findResourcePath and getDraftAwareResourcePath.
            return getNoteDirectory(noteGuid, forLinkedNote, createIfNeeded) + "/" + getDatFileName(resHash);
        }

        @Override
        public InputStream openNoteStream(String noteGuid, boolean forLinkedNote) throws IOException {
            // Mode "r" means a missing or uncached content file is fetched before the stream
            // opens.
            final String enmlPath = fetchEnmlPath("r", noteGuid, forLinkedNote, false, false);
            return new FileInputStream(enmlPath);
        }

        @Override
        public InputStream openYDocStream(String noteGuid, boolean forLinkedNote, boolean isLocal) throws IOException {
            final String enmlPath = fetchEnmlPath("r", noteGuid, forLinkedNote, true, isLocal);
            return new FileInputStream(enmlPath);
        }

        /**
         * Only the personal resources table is updated; linked rows are flagged in
         * downloadLinkedResource instead. The content resolver hears of the change only when a row
         * changed and this helper's account is the active one, and the notification cancel below
         * runs every time except when the database can't be opened.
         */
        @Override
        public void markResourceCached(String noteGuid, String guid, String file, String mime) {
            SQLiteDatabase db;
            try {
                db = account.getDatabase().getWritableDatabase();
            } catch (IOException e) {
                LOG.error("failed to get database", e);
                return;
            }

            ContentValues cv = new ContentValues();
            cv.put("cached", true);
            ProviderUtils.addInkSignatureIfApplicable(cv, noteGuid, file, mime, false);

            // The update goes straight to the database by guid; an unknown guid changes nothing
            // and skips the change notification.
            int count = db.update("resources", cv, "guid=?", new String[]{guid});
            Context context = Evernote.getAppContext();
            if (count > 0 && this.account.equals(AppLocator.accountManager().getActiveAccount())) {
                context.getContentResolver().notifyChange(NoteProviderUris.Resources.resources, null);
            }
            NotificationHelper.cancelNotification(context, 6);
        }

        @Override
        @WorkerThread
        public void downloadNote(Context context, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception {
            // Linked branch: the notebook is found first, then the note is fetched through that
            // notebook's session and written as a one-element list.
            if (isLinked) {
                NoteQueries.UriQuery query = NoteQueries.newUriQuery(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                        .setProjection(SyncService.LINKED_NOTEBOOK_PROJECTION);

                // Without a notebook guid the notebook is found through the note's linked_notes
                // row; with one it is matched directly by guid.
                if (linkedNotebookGuid == null) {
                    query.setSelection("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                            .setSelectionArgs(noteGuid);
                } else {
                    query.whereEquals("guid", linkedNotebookGuid);
                }
                com.evernote.account.SharedNotebook linkedNotebook = query.execute(account)
                        .convert(SyncService.LINKED_NOTEBOOK_CONVERTER).first();

                if (linkedNotebook == null) {
                    // Ends with the localized unknown-notebook text as the message when no
                    // notebook row matched.
                    throw new Exception(context.getString(R.string.unknown_notebook));
                }

                SyncConnection conn = null;
                try {
                    EvernoteSession editSession = EvernoteService.getSession2(context, syncSession);
                    BaseSession session = editSession.getLinkedNotebookSession(context, linkedNotebook);

                    conn = session.getSyncConnection();
                    com.evernote.account.Note linkedNote = session.getNote(conn, noteGuid, false, false, false, false);
                    // blockingGet waits for the notebook restrictions, which is one reason the
                    // method is marked for a worker thread.
                    com.evernote.account.Notebook n = NotePermissions.getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();
                    ArrayList<com.evernote.account.Note> note = new ArrayList<>();
                    note.add(linkedNote);
                    NoteSyncWriter.writeLinkedNotes(account, note, linkedNotebook.getGuid(), session, n, true);
                    LOG.debug("Downloaded linked note: " + noteGuid, null);
                } catch (Exception e) {
                    LOG.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, e);
                    throw e;
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }

            } else {
                SyncConnection conn = null;
                boolean isOfflineSearchEnabled = false;
                try {
                    // Personal branch: indexing is paused before the fetch, and a resume is queued
                    // on both success and failure.
                    isOfflineSearchEnabled = SearchHelper.isOfflineSearchEnabled();
                    if (isOfflineSearchEnabled) {
                        final Intent intent = new Intent("com.obnevio.voicenote.action.PAUSE_SEARCH_INDEXING");
                        AppLocator.accountManager().putAccountExtra(intent, account);
                        EvernoteService.enqueueIntent(intent);
                    }
                    // Uses account.getSessionInfo() directly rather than the captured syncSession.
                    EvernoteSession editSession = EvernoteService.getSession2(context, account.getSessionInfo());
                    conn = editSession.getSyncConnection();
                    BaseSession session = editSession;
                    com.evernote.account.Note note = session.getNote(conn, noteGuid, false, false, false, false);
                    NoteSyncWriter.writeNote(account, note, editSession, conn);
                    LOG.debug("Downloaded note: " + noteGuid, null);
                    if (isOfflineSearchEnabled) {
                        final Intent intent = new Intent("com.obnevio.voicenote.action.RESUME_SEARCH_INDEXING");
                        AppLocator.accountManager().putAccountExtra(intent, account);
                        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                    }
                } catch (Exception e) {
                    LOG.error("Failed to download note, guid: " + noteGuid, e);
                    if (isOfflineSearchEnabled) {
                        final Intent intent = new Intent("com.obnevio.voicenote.action.RESUME_SEARCH_INDEXING");
                        AppLocator.accountManager().putAccountExtra(intent, account);
                        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                    }
                    throw e;
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
        }

        @Override
        public String getCachedContentPath(String noteGuid, boolean forLinkedNotebook) {
            // Returns what the helper store gives for the note; a non-null result is also passed
            // to saveSnippet.
            String contentPath = account.getHelperStore().getNotePath(noteGuid, forLinkedNotebook);
            if (contentPath != null) {
                saveSnippet(noteGuid, contentPath);
            }
            return contentPath;
        }

        /**
         * Picks the file that holds the note's content. YDoc requests get ydoc/local_content.ydoc
         * or ydoc/remote_content.ydoc. Otherwise content.enml is used unless draft/content.enml
         * exists and, under the edit lock, the note has pending changes or an open editing
         * session, in which case the draft file is returned. When neither holds and
         * isProtectEditing is set, the stale draft directory is deleted first; any error during
         * the check falls back to content.enml.
         */
        @NonNull
        public String resolveContentPath(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded, boolean isProtectEditing, boolean isYDoc, boolean isLocal) throws
                FileNotFoundException {
            final String notePath = getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);

            if (isYDoc) {
                return new StringBuilder().append(notePath).append("/ydoc/")
                        .append(isLocal ? "local_content.ydoc" : "remote_content.ydoc").toString();
            } else if (!new File(notePath + "/draft/content.enml").exists()) {
                return notePath + "/content.enml";
            }

            try {
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                boolean usDraft = account.getHelperStore().hasPendingChanges(noteGuid, forLinkedNotebook);
                boolean editing = EditingSessionManager.getInstance().hasSession(noteGuid);
                if (!(usDraft || editing)) {
                    if (isProtectEditing) {
                        // The draft tree is removed while the edit lock is held, so the check and
                        // the delete happen as one step for other lock users.
                        FileUtils2.deleteFileTreeByPath(notePath + "/draft");
                    }
                    return notePath + "/content.enml";
                }
                return notePath + "/draft/content.enml";
            } catch (Throwable e) {
                LOG.error(e, null);
            } finally {
                try {
                    EditingSessionManager.getInstance().unlockEditing(noteGuid);
                } catch (Throwable t) {
                    LOG.error(t, null);
                }
            }

            return notePath + "/content.enml";
        }

        /**
         * Downloads the content of the note at the cursor's row, flags the row cached and posts a
         * ContentDone sync event. A non-empty notebookGuid marks the note as linked. Rte notes get
         * ydoc/remote_content.ydoc and, when missing, content.enml too. Row updates run under an
         * AccountUpdateGuids lock on the notebook guid or the note's lock key; errors are logged,
         * an access-revoked error on a linked note also requests a sync, and the exception is
         * rethrown.
         */
        @Override
        public void downloadNoteContent(Cursor cursor, BaseSession sess,
                                        String notebookGuid, String noteStoreUrl, int currentCount) throws Exception {

            ContentValues values;
            String noteGuid = cursor.getString(0);
            String title;
            int usn;
            final boolean linked = !TextUtils.isEmpty(notebookGuid);

            try {

                title = cursor.getString(4);
                usn = cursor.getInt(1);
                int contentLength = cursor.getInt(3);
                EvernoteProvider.LOG.debug("Syncing " + (linked ? "linked " : "") + "note content: " + noteGuid + " of length: "
                        + contentLength, null);
                // cached must be exactly 1; downloadContent then skips the fetch when the file
                // already exists.
                boolean isCached = cursor.getInt(2) == 1;
                boolean isRteNote;
                try {
                    // A failure reading the content class treats the note as plain ENML, so only
                    // content.enml is fetched.
                    String content = this.account.getHelperStore().getContentClass(noteGuid, linked);
                    isRteNote = TextUtils.equals(content, ContentClass.PESO_RTE.getValue());
                } catch (Exception e) {
                    EvernoteProvider.LOG.debug("FileHelper::downloadContent() judge is rte note got an exception: " + e, null);
                    isRteNote = false;
                }
                downloadContent(noteGuid, sess, linked, isCached, isRteNote);
                if (isRteNote) {
                    // rte notes also need the plain ENML content on disk
                    boolean contentExists = true;
                    try {
                        // makeDir is true and the draft is left alone; if a draft is in use its
                        // path is the one tested.
                        String contentFilePath = resolveContentPath(noteGuid, linked, true, false, false, false);
                        contentExists = new File(contentFilePath).exists();
                    } catch (Exception e) {
                        EvernoteProvider.LOG.debug("FileHelper::downloadContent() judge enml file exist got an exception: " + e, null);
                    }
                    if (!contentExists) {
                        downloadContent(noteGuid, sess, linked, isCached, false);
                    }
                }

                EditingSessionManager.getInstance().lockEditing(noteGuid);

                // Reminder times come from columns 5, 6 and 7 in NOTE_SYNC_COLUMNS order.
                Reminder reminder = new Reminder(cursor.getLong(5), cursor.getLong(6), cursor.getLong(7));

                String lockKey = null;
                try {
                    // A non-null notebook guid is the lock key; otherwise the helper store
                    // supplies the note's own key, which is also sent with the event.
                    if (notebookGuid != null) {
                        AccountUpdateGuids.getInstance().lock(notebookGuid);
                    } else {
                        lockKey = this.account.getHelperStore().getLockKey(noteGuid, false);
                        AccountUpdateGuids.getInstance().lock(lockKey);
                    }

                    values = new ContentValues();
                    values.put("cached", true);
                    Uri uri = linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
                    this.account.getSyncStateProvider().update(uri, values, "guid=?", new String[]{noteGuid});
                    saveSnippet(noteGuid, this.account.getHelperStore().getNotePath(noteGuid, linked));

                    // Progress is position plus one out of the cursor count: the first row of a
                    // three-row cursor reports 1 of 3.
                    SyncService.postSyncEvent(new SyncEvent.ContentDone(this.account, noteGuid, usn, cursor.getPosition() + 1,
                            cursor.getCount(), title, lockKey, noteStoreUrl, linked ? notebookGuid : null, currentCount), true);
                } finally {
                    if (notebookGuid != null) {
                        AccountUpdateGuids.getInstance().unlock(notebookGuid);
                    } else if (lockKey != null) {
                        AccountUpdateGuids.getInstance().unlock(lockKey);
                    }
                }

                // Only a pending reminder with a time refreshes its notification.
                if (reminder.isPendingWithTime()) {
                    NotificationHelper.updateReminderNotification(this.account, noteGuid, null, reminder.time);
                }

                SearchIndexer.INSTANCE.startSearchIndex(true, true);
            } catch (Exception ex) {
                if (linked) {
                    if (SyncService.isAccessRevokedError(ex)) {
                        EvernoteProvider.LOG.warn("Linked notebook, " + notebookGuid + " is no longer shared", ex);
                        SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked(2)," + FileHelper.class.getName());
                    } else {
                        EvernoteProvider.LOG.warn("Error reading linked note content", ex);
                    }
                } else {
                    EvernoteProvider.LOG.warn("Error reading note content", ex);
                }

                throw ex;
            } finally {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
        }

        /**
         * Fetches a linked note through its notebook's session, updates the local row when the
         * server copy is newer, and then syncs its content. Returns false when no notebook is
         * found or anything fails; failures are logged, a revoked share requests a sync, and other
         * errors go out as a SYNC_ERROR broadcast with the exception class and message.
         */
        @Override
        public boolean downloadLinkedNote(String guid) {
            final Context context = Evernote.getAppContext();

            com.evernote.account.SharedNotebook linkedNotebook = null;
            SyncConnection conn = null;

            try {
                EvernoteSession editSession = EvernoteService.getSession2(context, syncSession);

                linkedNotebook = account.getNotebookProvider().fetchNotebookForLinkedNote(guid);
                if (linkedNotebook == null) {
                    EvernoteProvider.LOG.debug("Null linked notebook for note: " + guid, null);
                    return false;
                }

                BaseSession session = editSession.getLinkedNotebookSession(context, linkedNotebook);
                conn = session.getSyncConnection();
                final com.evernote.account.Note note = session.getNote(conn, guid, false, false, false, false);
                com.evernote.account.Notebook n = NotePermissions.getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();

                // The local row is only rewritten when the server's update sequence number is
                // higher; content is synced either way.
                if (note.getUpdateSequenceNum() > this.account.getHelperStore().getUsn(guid, true)) {
                    NoteSyncWriter.updateLinkedNote(context, this.account, guid, note, false, false,
                            linkedNotebook.getGuid(), session, n, 0, false);
                }

                EvernoteProvider.LOG.debug("Updated linked note: " + guid, null);

                syncLinkedNote(guid, note.isActive(), linkedNotebook);
                return true;

            } catch (Exception e) {
                EvernoteProvider.LOG.error("downloadLinkedNote::Failed to download linked note, guid: " + guid, e);
                EvernoteProvider.LOG.info("Linked notebook, " + (linkedNotebook != null ? linkedNotebook.getGuid() : null) + " is no longer shared.", e);
                if (SyncService.isAccessRevokedError(e)) {
                    SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked," + EvernoteProvider.class.getName());
                } else {
                    Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    BroadcastUtils.sendEvernoteBroadcast(context, intent);
                }
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
            return false;

        }

        /**
         * Reads the note's row with NOTE_SYNC_COLUMNS from the URI noteUriFor picks for the active
         * flag and hands it, with the linked notebook's session, to downloadNoteContent. A null
         * cursor or no row means nothing happens.
         */
        @Override
        public void syncLinkedNote(String noteGuid, boolean isActive, com.evernote.account.SharedNotebook linkedNotebook) throws Exception {
            Cursor cursor = account.getNotebookProvider()
                    .query(
                            NoteProviderUris.noteUriFor(!isActive, true),
                            NOTE_SYNC_COLUMNS,
                            "guid=?",
                            new String[]{noteGuid},
                            null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    EvernoteSession editSession = EvernoteService.getSession2(Evernote.getAppContext(), syncSession);
                    BaseSession session = editSession.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebook);
                    // noteStoreUrl null and currentCount -1 go straight into the ContentDone
                    // event.
                    downloadNoteContent(cursor, session, linkedNotebook.getGuid(), null, -1);
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Finds the linked resource's guid by note guid and hash, then writes its recognition
         * bytes straight to recoData through the linked notebook's session, with no temp file. A
         * failed lookup or missing row returns quietly; a missing notebook or any fetch error is
         * thrown.
         */
        @Override
        public void downloadLinkedRecoData(String noteGuid, String resHash, String recoData) throws Exception {
            FileOutputStream out = null;
            SyncConnection conn = null;

            LOG.debug("downloadLinkedRecoData()::noteGuid=" + noteGuid + "::file=" + recoData, null);
            final Context context = Evernote.getAppContext();
            initialize();

            String res_id = null;
            Cursor cursor = null;
            try {
                cursor = account.getNotebookProvider().query(NoteProviderUris.LinkedResources.linkedResources, new String[]{"guid",},
                        "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, resHash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    res_id = cursor.getString(0);
                }
            } catch (Exception e) {
                res_id = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (res_id == null) {
                return;
            }

            EvernoteSession editSession = EvernoteService.getSession2(context, syncSession);
            com.evernote.account.SharedNotebook linkedNotebook = account.getNotebookProvider().fetchNotebookForLinkedNote(noteGuid);

            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }

            try {
                // Creates the linked note directory so the stream can open recoData inside it.
                getNoteDirectory(noteGuid, true, true);
                out = new FileOutputStream(recoData);

                BaseSession session = editSession.getLinkedNotebookSession(context, linkedNotebook);
                conn = session.getSyncConnection();
                out.write(session.getResourceRecognition(conn, res_id));
                LOG.info("downloadedLinkedRecoData()::" + recoData, null);
            } catch (Exception e) {
                LOG.error("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e);
                throw e;
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }

        /**
         * Asks the linked notebook's note store for snippets of the guids in query, passing 200 as
         * the third argument, releases the client in a finally, then stores the result as linked
         * snippets.
         */
        @Override
        public Map<String, String> getLinkedSnippets(com.evernote.account.SharedNotebook linkedNotebook, List<String> query) throws Exception {
            Context context = Evernote.getAppContext();
            EvernoteSession session1 = EvernoteService.getSession2(context, syncSession);
            BaseSession session = session1.getLinkedNotebookSession(context, linkedNotebook);
            ClientHolder noteStore = session.getSyncConnection();
            Map<String, String> map;
            try {
                map = ((com.evernote.sharing2.NoteStoreClient) noteStore.getClient()).getNoteSnippets(session.getAuthenticationToken(), query, 200);
            } finally {
                // Released even when getNoteSnippets throws; nothing is saved in that case.
                noteStore.release();
            }
            saveSnippets(map, true);
            return map;
        }

        /**
         * Syncs the note from the server when the server has a newer version, then its content.
         *
         * @param noteGuid          the note to sync
         * @param downloadResources if true, the note's resources are downloaded as well
         */
        @Override
        public boolean syncNote(String noteGuid, boolean downloadResources) {
            Context context = Evernote.getAppContext();

            SyncConnection conn = null;
            BaseSession session = null;
            boolean isOfflineSearchEnabled = false;

            try {
                isOfflineSearchEnabled = SearchHelper.isOfflineSearchEnabled();
                if (isOfflineSearchEnabled) {
                    Intent intent = new Intent("com.obnevio.voicenote.action.PAUSE_SEARCH_INDEXING");
                    AppLocator.accountManager().putAccountExtra(intent, account);
                    EvernoteService.enqueueIntent(intent);
                }
                // NotePermissions chooses the session; a NoteSharingSession changes how failures
                // are reported below.
                session = NotePermissions.getSessionForNote(noteGuid, account);

                conn = session.getSyncConnection();
                final com.evernote.account.Note note = session.getNote(conn, noteGuid, false, false, false, false);

                // The local row is rewritten only when the server's update sequence number beats
                // the local one; content sync runs either way.
                if (note.getUpdateSequenceNum() > this.account.getHelperStore().getLocalUsn(noteGuid)) {
                    NoteSyncWriter.updateNote(context, this.account, noteGuid, note, false, false, true,
                            session, conn, 0, false);
                    EvernoteProvider.LOG.debug("Updated note: " + noteGuid, null);
                }
                syncNoteContent(noteGuid, note.isActive(), session);
                if (downloadResources) {
                    // Resources are queued asynchronously, so true can come back before they are
                    // on disk.
                    downloadNoteResources(noteGuid, "", false);
                }

                if (isOfflineSearchEnabled) {

                    Intent intent = new Intent("com.obnevio.voicenote.action.RESUME_SEARCH_INDEXING");
                    AppLocator.accountManager().putAccountExtra(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }

                return true;
            } catch (Exception e) {
                EvernoteProvider.LOG.error("Failed to download note, guid: " + noteGuid, e);
                if (isOfflineSearchEnabled) {
                    Intent intent = new Intent("com.obnevio.voicenote.action.RESUME_SEARCH_INDEXING");
                    AppLocator.accountManager().putAccountExtra(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }
                // Failures on a sharing session return false without any sync error handling or
                // broadcast.
                if (session instanceof NoteSharingSession) {
                    return false;
                }
                Cursor cursor = null;
                try {
                    // Otherwise the error is handled and broadcast only when the note has a row in
                    // the personal notes table; a failure of that check is just logged.
                    cursor = account.getNotebookProvider()
                            .query(
                                    NoteProviderUris.Notes.notes,
                                    null,
                                    "guid =? ",
                                    new String[]{noteGuid},
                                    null);
                    if (cursor != null && cursor.moveToFirst()) {
                        SyncService.handleSyncError(context, this.account, e);
                        Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                        intent.putExtra("type", e.getClass().getName());
                        intent.putExtra("message", e.getMessage());
                        BroadcastUtils.sendEvernoteBroadcast(context, intent);
                    }
                } catch (Exception e1) {
                    EvernoteProvider.LOG.error("couldn't double check note type on auth error", e1);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return false;
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }

        /**
         * Under the note's edit lock, reads the note's row with NOTE_SYNC_COLUMNS and runs
         * downloadNoteContent for it as a personal note with the given session;
         * downloadNoteContent takes the same lock again inside.
         */
        @Override
        public void syncNoteContent(String noteGuid, boolean isActive, BaseSession sess) throws Exception {
            try {
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                // The guid is appended to the URI and also passed as the selection argument.
                final Uri uri = Uri.withAppendedPath(NoteProviderUris.noteUriFor(!isActive, false), noteGuid);
                Cursor cursor = account.getNotebookProvider()
                        .query(
                                uri,
                                NOTE_SYNC_COLUMNS,
                                "guid=?",
                                new String[]{noteGuid},
                                null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            downloadNoteContent(cursor, sess, null, null, -1);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } finally {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
        }

        /**
         * Looks up the personal resource by note guid and hash, skips data types that aren't
         * allowed, downloads the matching data into a temp file, sets reco_cached on the row and
         * then moves the file to recoData under the note's edit lock. No row returns quietly; a
         * fetch error deletes the temp file and is rethrown.
         */
        @Override
        public void downloadRecoData(Context context, String noteGuid, String resHash, File recoData) throws Exception {
            EvernoteProvider.LOG.debug("downloadRecoData()::noteGuid=" + noteGuid + "::destination=" + recoData, null);
            initialize();

            String res_id = null;
            ResourceDataType rt = ResourceDataType.NONE;

            Cursor cursor = null;
            try {
                cursor = account.getNotebookProvider().query(NoteProviderUris.Resources.resources, new String[]{"guid", "mime",
                                "has_recognition", "length"}, "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resHash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    res_id = cursor.getString(0);
                    rt = ResourceDataType.Companion.findByValue(cursor.getInt(2));
                }
            } catch (Exception e) {
                // keep what was read before the failure
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (res_id == null) {
                return;
            }

            // Skips resources without recognition data, and alternate data or document search text
            // while offline search is off.
            if (rt == ResourceDataType.NONE || ((rt == ResourceDataType.ALTERNATE_DATA || rt == ResourceDataType
                    .DOCUMENT_SEARCH_STRING) && !SearchHelper.isOfflineSearchEnabled())) {
                EvernoteProvider.LOG.debug("downloadRecoData()::skipping this res", null);
                return;
            }

            // skip document indexing for free accounts
            if (!AppLocator.features().isEnabledForAccount(Features.Feature.DOCUMENT_PDF_SEARCH, account)
                    && rt == ResourceDataType.DOCUMENT_SEARCH_STRING) {
                EvernoteProvider.LOG.debug("downloadRecoData()::free user, skipping document search", null);
                return;
            }

            SyncConnection conn = null;

            // Temp file first; it moves to recoData only after the data is written and the row is
            // flagged.
            final File dest = DeviceHelper.getTempFile();

            boolean deleteDest = false;
            FileOutputStream out = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                getNoteDirectory(noteGuid, false, true);
                out = new FileOutputStream(dest);

                EvernoteSession editSession = EvernoteService.getSession2(context, syncSession);
                BaseSession session = editSession;
                BaseSession singleSendSession = editSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                // A single-note share session replaces the account session when the note came from
                // one.
                if (singleSendSession != null) {
                    session = singleSendSession;
                }

                conn = session.getSyncConnection();

                // The branch follows the ordinal of the data type: ordinals 1 and 4 fetch byte
                // arrays and write them at once, ordinal 2 streams alternate data through a
                // buffer, and any other ordinal returns before the row is flagged.
                switch (rt.ordinal()) {
                    case 1:
                        out.write(session.getResourceRecognition(conn, res_id));
                        break;
                    case 2:
                        bufferedOutputStream = new BufferedOutputStream(out);
                        session.readResourceAltData(res_id, bufferedOutputStream);
                        break;
                    case 4:
                        out.write(session.getResourceSearchText(conn, res_id));
                        break;
                    default:
                        // nothing is downloaded or marked as cached for other types
                        return;
                }

                ContentValues cv = new ContentValues();
                // reco_cached is set on the personal resource row before the file is moved into
                // place.
                cv.put("reco_cached", true);

                account.getSyncStateProvider().update(NoteProviderUris.Resources.resources, cv, "guid =?",
                        new String[]{res_id});
                EvernoteProvider.LOG.info("downloadedRecoData()::" + recoData, null);

            } catch (Exception e) {
                EvernoteProvider.LOG.error("downloadRecoData()::error=", e);
                deleteDest = true;
                throw e;
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (out != null) {
                    if (bufferedOutputStream != null) {
                        // The buffer exists only for the streamed branch; it is flushed before
                        // fsync so close loses nothing.
                        bufferedOutputStream.flush();
                    }
                    out.getFD().sync();
                    out.close();
                }
                if (deleteDest) {
                    FileUtils2.deleteFileQuietly(dest);
                }
            }

            try {
                // The move runs under the edit lock; a failed move quietly deletes recoData and
                // the method returns normally.
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                FileUtils2.moveFile(dest, recoData);
            } catch (Exception e) {
                FileUtils2.deleteFileQuietly(recoData);
            } finally {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
        }

        @Override
        public Map<String, String> fetchSnippets(List<String> queries) throws Exception {
            // Personal counterpart of getLinkedSnippets, using the account session's note store
            // and the same third argument.
            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), syncSession);
            ClientHolder noteStore = session.getSyncConnection();
            Map<String, String> map;
            try {
                map = ((com.evernote.sharing2.NoteStoreClient) noteStore.getClient()).getNoteSnippets(session.getAuthenticationToken(), queries, 200);
            } finally {
                noteStore.release();
            }
            saveSnippets(map, false);
            return map;
        }

        @NonNull
        @Override
        public String getEnmlPath(String noteGuid, boolean forLinked, boolean createIfNeeded, boolean isProtectEditing) throws
                FileNotFoundException {
            // No YDoc branch; isProtectEditing may delete an unused draft directory as a side
            // effect.
            return resolveContentPath(noteGuid, forLinked, createIfNeeded, isProtectEditing, false, false);
        }

        @Override
        public String getDraftDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws
                FileNotFoundException {
            // The note directory is resolved, and created when asked, before draft is appended, so
            // its guid check applies here too.
            String baseDir = getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
            final String draftDir = baseDir + "/draft";
            if (makeDirIfNeeded) {
                File myModellist = new File(draftDir);
                if (!myModellist.isDirectory()) {
                    myModellist.mkdirs();
                }
            }
            return draftDir;
        }

        /**
         * Builds <user directory>[/linked]/notes/<first three guid characters>/<guid>, checks it
         * stays under the notes root, and creates both levels when makeDirIfNeeded is set. The
         * path is returned even when nothing exists on disk and creation wasn't asked for.
         */
        @NonNull
        @Override
        public String getNoteDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
            StringBuilder sb = new StringBuilder();
            final int accountId = this.syncSession.getAccountId();
            String baseDir;

            baseDir = new StringBuilder().append(AppLocator.file().getUserDirectory(accountId,
                    false)).append(forLinkedNotebook ? "/linked" : "").append("/notes").toString();

            if (makeDirIfNeeded) {
                File myModellist = new File(baseDir);
                if (!myModellist.isDirectory()) {
                    LOG.info("Making notes directory " + myModellist, null);
                    myModellist.mkdirs();
                }
            }

            // For guid "abcd-1234" this gives <user>/notes/abc/abcd-1234, or
            // <user>/linked/notes/abc/abcd-1234 for a linked note. A guid shorter than three
            // characters makes substring throw StringIndexOutOfBoundsException, and a null guid
            // throws NullPointerException.
            final String notePath = sb.append(baseDir).append("/").append(noteGuid.substring(0, 3)).append("/")
                    .append(noteGuid).toString();
            // Runs before any directory for the note is made, so a guid that climbs out of the
            // notes root fails without touching the disk.
            checkInside(baseDir, notePath);

            if (makeDirIfNeeded) {
                try {
                    File myModellist = new File(notePath);
                    if (!myModellist.isDirectory()) {
                        // mkdirs' result isn't checked and errors are only logged, so callers can
                        // get a path whose directory doesn't exist.
                        myModellist.mkdirs();
                    }
                } catch (Exception e) {
                    LOG.info("getNotePath(): " + e.toString(), null);
                }
            }
            return notePath;
        }

        @Override
        public String getYDocDirectory(String noteGuid, boolean forLinkedNotebook, boolean makeDirIfNeeded) throws FileNotFoundException {
            // The ydoc directory sits directly inside the note directory and is created only when
            // asked.
            String baseDir = getNoteDirectory(noteGuid, forLinkedNotebook, makeDirIfNeeded);
            final String ydocDir = baseDir + "/ydoc";
            if (makeDirIfNeeded) {
                File myModellist = new File(ydocDir);
                if (!myModellist.isDirectory()) {
                    myModellist.mkdirs();
                }
            }
            return ydocDir;
        }

        /**
         * Maps a provider URI to a file path and, when mode equals "r", makes sure the file is on
         * disk. The uriMatcher code picks the branch; path segment 1 holds the note or resource
         * guid, segment 3 a hex hash, segment 4 an optional hash list and, in one branch, segment
         * 5 the note guid whose directory is used. Caught IOExceptions are logged at the end; the
         * call throws FileNotFoundException when no path was set and IllegalArgumentException for
         * an unmatched URI.
         */
        @Override
        public String getFileForUri(Uri uri, String mode) throws FileNotFoundException {
            final int match = ObnevioProviderUris.uriMatcher.match(uri);
            final Context context = Evernote.getAppContext();
            // "rw" counts as write: directories are created, yet branches test mode.equals("r")
            // and so skip their downloads.
            final boolean createIfNeeded = mode.contains("w");
            IOException ioException = null;
            String file = null;
            switch (match) {
                case 1003:
                case 13007: {
                    try {
                        // 13007 selects the linked flag for the same content lookup.
                        file = fetchEnmlPathForNote(mode, uri.getPathSegments().get(1), match == 13007);
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1022: {
                    String noteGuid;
                    ArrayList<String> whiteList = null;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        // Segment 4, when present, holds newline-separated URL-encoded hashes that
                        // become the list passed to generateHtmlNote: "a%2Fb\nc" gives ["a/b",
                        // "c"].
                        if (pathSegments.size() > 4) {
                            String res_guid_list = pathSegments.get(4);
                            whiteList = new ArrayList<String>();
                            String[] guids = res_guid_list.split("\n");
                            for (String g : guids) {
                                whiteList.add(URLDecoder.decode(g));
                            }
                        }

                        // isProtectEditing is true, so an unused draft is removed before the read
                        // check.
                        final String enmlPath = getEnmlPath(noteGuid, false, createIfNeeded, true);
                        final File enmlFile = new File(enmlPath);
                        if (mode.equals("r")) {
                            if (!(enmlFile.exists() && isEnmlCached(noteGuid, false))) {
                                getNoteDirectory(noteGuid, false, true);
                                if (!syncNote(noteGuid, false)) {
                                    throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid);
                                }
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                        // Leaves the switch with file still null, so the call ends in
                        // FileNotFoundException.
                        break;
                    }

                    try {
                        // Codes 1006 and 1007 ask for scaled inline images and 1022 for the
                        // content-class style sheet.
                        boolean needScaledImages = match == 1007 || match == 1006;
                        boolean contentClass = match == 1022;
                        // Image resources download synchronously before rendering, while resources
                        // the renderer reports afterwards are queued by hash.
                        downloadNoteResources(noteGuid, "mime LIKE 'image/%'", true);
                        final ArrayList<String> mediaHashes = new ArrayList<>();
                        file = generateHtmlNote(noteGuid, false, whiteList, needScaledImages,
                                contentClass,
                                mediaHashes);

                        // download the accompanying resources.
                        downloadResourcesByHash(noteGuid, mediaHashes);
                    } catch (Exception e) {
                        // Errors here are only logged; file keeps the rendering path if
                        // generateHtmlNote returned before the failure.
                        LOG.error(1004, e);
                    }
                }
                break;
                case 13008:
                case 13009:
                case 13010:
                case 13011:
                case 13025: {
                    String noteGuid;
                    ArrayList<String> whiteList = null;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        if (pathSegments.size() > 4) {
                            String res_guid_list = pathSegments.get(4);
                            whiteList = new ArrayList<String>();
                            String[] guids = res_guid_list.split("\n");
                            for (String g : guids) {
                                whiteList.add(URLDecoder.decode(g));
                            }
                        }

                        final String enmlPath = getEnmlPath(noteGuid, true, createIfNeeded, true);
                        final File enmlFile = new File(enmlPath);
                        if (mode.equals("r")) {
                            // Linked read check: a missing or uncached file triggers
                            // downloadLinkedNote instead of syncNote.
                            if (!(enmlFile.exists() && isEnmlCached(noteGuid, true))) {
                                getNoteDirectory(noteGuid, true, true);
                                if (!downloadLinkedNote(noteGuid)) {
                                    throw new FileNotFoundException("Failed to download ENML for linked note, guid: " + noteGuid);
                                }
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                        break;
                    }

                    try {
                        // Codes 13010 and 13011 ask for scaled images and 13025 for the
                        // content-class style, mirroring the personal branch.
                        boolean needScaledImages = match == 13011 || match == 13010;
                        boolean contentClass = match == 13025;
                        // Linked image resources download one by one; no media list is collected
                        // and nothing is queued by hash afterwards.
                        downloadLinkedNoteResources(noteGuid, "mime LIKE 'image/%'");
                        file = generateHtmlNote(noteGuid, true, whiteList, needScaledImages,
                                contentClass,
                                null);
                    } catch (Exception e) {
                        LOG.error("LINKED_NOTES_ID_CONTENT_HTML", e);
                        // file is reset so a failed linked rendering ends in
                        // FileNotFoundException.
                        file = null;
                    }
                }
                break;
                case 5001:
                case 5002: {
                    try {
                        String resGuid = uri.getPathSegments().get(1);
                        // Personal resource path by guid, preferring the draft copy when it
                        // exists.
                        file = findResourcePath(resGuid, false, createIfNeeded);
                        LOG.debug("####! RESOURCES_ID_DATA === " + file);
                        if (file == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (mode.equals("r")) {
                            try {
                                // In read mode a failed download raises the auth notification for
                                // an INVALID_AUTH error, broadcasts SYNC_ERROR with the exception
                                // class and message, and throws FileNotFoundException into the
                                // outer catch.
                                downloadResourceByGuid(resGuid, file);
                            } catch (Exception e) {
                                LOG.error("Failed to download resource, guid: " + resGuid, e);
                                if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                        && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                    NotificationHelper.notifyAuthError(context, this.account);
                                }

                                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);

                                throw new FileNotFoundException("File:" + file);
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 5005: {
                    try {
                        String resGuid = uri.getPathSegments().get(1);
                        // The note guid is found from the resource so the ink rendering locks the
                        // right note.
                        String noteGuid = ClientUtils.queryNoteGuid(this.account, resGuid, false);
                        file = findResourcePath(resGuid, false, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                downloadResourceByGuid(resGuid, file);
                            } catch (Exception e) {
                                LOG.error("Failed to download resource guid: " + resGuid, e);
                                if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                        && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                    NotificationHelper.notifyAuthError(context, this.account);
                                }

                                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);

                                throw new FileNotFoundException("File:" + file);
                            }
                        }
                        if (file != null) {
                            // Returns the PNG rendered from the resource instead of the resource
                            // file itself.
                            file = renderInkFile(noteGuid, new File(file), file).getAbsolutePath();
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 14001:
                case 14002: {
                    try {
                        String resGuid = uri.getPathSegments().get(1);
                        // Linked resource path by guid, with directories made only for a write
                        // mode.
                        file = findResourcePath(resGuid, true, mode.contains("w"));
                        if (file == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (mode.equals("r")) {
                            try {
                                // downloadResourceIfNeeded returns quietly for a missing or dirty
                                // row, so only fetch errors reach the catch.
                                downloadResourceIfNeeded(resGuid, file);
                            } catch (Exception e) {
                                LOG.error("Failed to download linked resource, guid: " + resGuid, e);
                                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);

                                throw new FileNotFoundException("File:" + file);
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 14003: {
                    try {
                        String resGuid = uri.getPathSegments().get(1);
                        // Linked variant of the ink branch: the note guid comes from the linked
                        // tables.
                        String noteGuid = ClientUtils.queryNoteGuid(this.account, resGuid, true);
                        file = findResourcePath(resGuid, true, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                downloadResourceIfNeeded(resGuid, file);
                            } catch (Exception e) {
                                LOG.error("Failed to download resource guid: " + resGuid, e);
                                if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                        && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                    NotificationHelper.notifyAuthError(context, this.account);
                                }

                                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);

                                throw new FileNotFoundException("File:" + file);
                            }
                        }
                        if (file != null) {
                            file = renderInkFile(noteGuid, new File(file), file).getAbsolutePath();
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 28000: {
                    String noteGuid;
                    String resHash;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        resHash = pathSegments.get(3);
                        // Segment 5 names the note whose directory holds the file, which can
                        // differ from the note at segment 1 used for the download.
                        String dirNoteGuid = pathSegments.get(5);
                        LOG.debug("###### NOTES_ID_RESOURCES_ID_HASH ---noteGuid = " + noteGuid + ",,,resGuid = ,,,resHash = "
                                + resHash + ",,,createIfNeeded = " + createIfNeeded);
                        final String noteFileDir = getNoteDirectory(dirNoteGuid, false, true);
                        final String datFileName = getDatFileName(resHash);
                        // The check runs on the composed .dat path, so a hash containing path
                        // segments is rejected before any file is touched.
                        checkInside(noteFileDir, noteFileDir + "/" + datFileName);
                        if (new File(noteFileDir + "/draft/" + datFileName).exists()) {
                            file = noteFileDir + "/draft/" + datFileName;
                            // break inside the try leaves the switch at once with the draft path;
                            // no download is tried.
                            break;
                        }
                        file = noteFileDir + "/" + datFileName;

                        try {
                            // This branch downloads in every mode, relying on
                            // downloadHistoryResource to return early when the file exists.
                            downloadHistoryResource(noteGuid, resHash, file);
                        } catch (Exception e) {
                            LOG.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                            if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                    && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                NotificationHelper.notifyAuthError(context, this.account);
                            }

                            Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            BroadcastUtils.sendEvernoteBroadcast(context, intent);

                            throw new FileNotFoundException("File:" + file);
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 1011: {
                    String noteGuid;
                    String resHash;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        resHash = pathSegments.get(3);

                        // The note directory is created only for a write mode; a read then relies
                        // on downloadResourceByHash, which creates it before downloading.
                        final String noteFileDir = getNoteDirectory(noteGuid, false, createIfNeeded);
                        final String datFileName = getDatFileName(resHash);
                        checkInside(noteFileDir, noteFileDir + "/" + datFileName);
                        if (new File(noteFileDir + "/draft/" + datFileName).exists()) {
                            file = noteFileDir + "/draft/" + datFileName;
                            break;
                        }
                        file = noteFileDir + "/" + datFileName;

                        if (mode.equals("r")) {
                            try {
                                // The download runs only in read mode; other modes just get the
                                // path in the note directory.
                                downloadResourceByHash(noteGuid, resHash, file);
                            } catch (Exception e) {
                                LOG.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                                if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                        && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                    NotificationHelper.notifyAuthError(context, this.account);
                                }

                                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);

                                throw new FileNotFoundException("File:" + file);
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 5004: {
                    String noteGuid = null;
                    String dstHash = null;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        dstHash = pathSegments.get(3);
                        final String noteDir = getNoteDirectory(noteGuid, false, createIfNeeded);
                        // toRecoDataName puts <hash>.recodata directly in the note directory.
                        final String recoPath = noteDir + "/" + toRecoDataName(dstHash);
                        checkInside(noteDir, recoPath);
                        file = recoPath;

                        // Non-read modes return the path without fetching.
                        if (!mode.equals("r")) {
                            break;
                        }

                        File recoData = new File(file);
                        try {
                            if (!recoData.exists()) {
                                downloadRecoData(context, noteGuid, dstHash, recoData);
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + dstHash, e);
                            if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                    && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                // An auth error only raises the notification and the path is still
                                // returned; any other error becomes FileNotFoundException.
                                NotificationHelper.notifyAuthError(context, this.account);
                            } else {
                                throw new FileNotFoundException("File:" + file);
                            }
                        }

                        // 10485760 is 10 × 1024 × 1024 bytes; a file at or over that size is only
                        // logged.
                        if (recoData.length() >= 10485760L) {
                            LOG.info("Length of file=" + recoData.length());
                            try {
                                throw new IOException("File too big:" + file);
                            } catch (IOException e) {
                                // the path is returned even when the file is too big
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 14004: {
                    String noteGuid = null;
                    String dstHash = null;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        dstHash = pathSegments.get(3);
                        // Linked counterpart: the path sits in the linked note directory and
                        // downloadLinkedRecoData writes it directly.
                        final String noteDir = getNoteDirectory(noteGuid, true, createIfNeeded);
                        final String recoPath = noteDir + "/" + toRecoDataName(dstHash);
                        checkInside(noteDir, recoPath);
                        file = recoPath;

                        if (!mode.equals("r")) {
                            break;
                        }

                        File recoData = new File(file);
                        try {
                            if (!recoData.exists()) {
                                downloadLinkedRecoData(noteGuid, dstHash, file);
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + dstHash, e);
                            if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                    && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                NotificationHelper.notifyAuthError(context, this.account);
                            } else {
                                throw new FileNotFoundException("File:" + file);
                            }
                        }

                        if (recoData.length() >= 10485760L) {
                            LOG.info("Length of file=" + recoData.length());
                            try {
                                throw new IOException("File too big:" + file);
                            } catch (IOException e) {
                                // the path is returned even when the file is too big
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                case 13017: {
                    String noteGuid;
                    String md5Hash;
                    try {
                        final List<String> pathSegments = uri.getPathSegments();
                        noteGuid = pathSegments.get(1);
                        md5Hash = pathSegments.get(3);

                        final String linkedDir = getNoteDirectory(noteGuid, true, createIfNeeded);
                        final String datFileName = getDatFileName(md5Hash);
                        // Same containment check as the personal hash branch, on the linked note
                        // directory.
                        checkInside(linkedDir, linkedDir + "/" + datFileName);
                        if (new File(linkedDir + "/draft/" + datFileName).exists()) {
                            file = linkedDir + "/draft/" + datFileName;
                        } else {
                            file = linkedDir + "/" + datFileName;
                        }

                        if (mode.equals("r")) {
                            try {
                                // downloadLinkedResourceIfNeeded skips dirty rows and returns
                                // quietly when no row matches the hash.
                                downloadLinkedResourceIfNeeded(noteGuid, md5Hash, file);
                            } catch (Exception e) {
                                LOG.error("Failed to download linked resource, noteguid: " + noteGuid + ", hash: " + md5Hash, e);
                                if (e instanceof com.evernote.edam.error.AppFeedbackInfo
                                        && ((com.evernote.edam.error.AppFeedbackInfo) e).getErrorCode() == com.evernote.edam.error.EdamErrorCode.INVALID_AUTH) {
                                    NotificationHelper.notifyAuthError(context, this.account);
                                }
                                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);

                                throw new FileNotFoundException("File:" + file);
                            }
                        }
                    } catch (IOException e) {
                        ioException = e;
                    }
                }
                break;
                default:
                    // Unmatched codes throw at once, without the logging below.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // A caught IOException is only logged; if file was assigned before the failure, that
            // path is still returned.
            if (ioException != null) {
                LOG.error("Error getting file path", ioException);
            }

            if (file == null) {
                throw new FileNotFoundException("File is null");
            }

            return file;
        }

        @Nullable
        @Override
        public String getRecognitionPath(String noteGuid, String resHash, boolean isLinked, boolean makeDirIfNeeded) throws
                FileNotFoundException {

            // Returns <note directory>/<hash>.recodata only when the resource row, found by note
            // guid and lower-case hex hash in the personal or linked table, has a non-zero
            // has_recognition. No row or a null guid gives null; the file itself isn't checked or
            // downloaded.
            boolean hasReco = false;
            Cursor cursor = null;
            try {
                Uri uri = isLinked ? NoteProviderUris.LinkedResources.linkedResources : NoteProviderUris.Resources.resources;
                cursor = this.account.getNotebookProvider().query(uri, new String[]{"has_recognition"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resHash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hasReco = cursor.getInt(0) != 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The null guid is tested after the query, which then just matches nothing.
            if (noteGuid == null || !hasReco)
                return null;

            StringBuilder sb = new StringBuilder();
            final String recoFile = sb.append(getNoteDirectory(noteGuid, isLinked, makeDirIfNeeded)).append("/").append
                    (toRecoDataName(resHash)).toString();

            return recoFile;
        }

        @Override
        public String getDatFileName(String resourceHash) {
            // "0a1b" gives "0a1b.dat"; getResourceFilePath, findResourcePath and the hash URI
            // branches all build paths with this name.
            return resourceHash + ".dat";
        }

        @Override
        public String getDraftAwareResourcePath(String noteGuid, String resourceHash, boolean forLinkedNotebook, boolean create) throws
                FileNotFoundException {
            // Draft handling here tests the draft directory, not the file: once draft/ exists
            // every resource path points into it.
            final String noteFileDir = getNoteDirectory(noteGuid, forLinkedNotebook, create);
            final String datFileName = getDatFileName(resourceHash);
            File file = new File(noteFileDir + "/draft");
            if (file.exists() && file.isDirectory()) {
                return noteFileDir + "/draft/" + datFileName;
            } else {
                return noteFileDir + "/" + datFileName;
            }
        }

        @Override
        public String findResourcePath(String resGuid, boolean forLinkedNote, boolean createIfNeeded) throws FileNotFoundException {
            // Looks the resource row up by appending resGuid to the resources or linked-resources
            // URI, takes note_guid and the hash blob as hex, and returns the .dat path, preferring
            // draft/<hash>.dat when that file exists. No row gives null, which callers treat as an
            // unknown resource.
            String noteGuid = null;
            String resHash = null;

            Cursor cursor = null;
            if (forLinkedNote) {
                try {
                    cursor = this.account.getNotebookProvider().query(Uri.parse(NoteProviderUris.LinkedResources.linkedResources + "/" + resGuid),
                            LINKED_NOTE_COLUMNS, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        resHash = EvernoteStoreUtils.toHexString(cursor.getBlob(3));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                try {
                    cursor = this.account.getNotebookProvider().query(Uri.parse(NoteProviderUris.Resources.resources + "/" + resGuid), NOTE_COLUMNS, null,
                            null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        resHash = EvernoteStoreUtils.toHexString(cursor.getBlob(3));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // A row without a note guid is treated like a missing row.
            if (noteGuid == null) {
                return null;
            }

            final String noteFileDir = getNoteDirectory(noteGuid, forLinkedNote, createIfNeeded);
            final String datFileName = getDatFileName(resHash);
            // Draft copy wins only when the file itself exists, unlike getDraftAwareResourcePath.
            if (new File(noteFileDir + "/draft/" + datFileName).exists()) {
                return noteFileDir + "/draft/" + datFileName;
            } else {
                return noteFileDir + "/" + datFileName;
            }
        }

        @Override
        public String findResourcePathForGuid(Context context, String resGuid, boolean forLinkedNote, boolean createIfNeeded) throws
                FileNotFoundException {
            // Same row lookup as findResourcePath, but the path comes from
            // getDraftAwareResourcePath, which picks draft/ whenever that directory exists.
            String noteGuid = null;
            String resHash = null;

            Cursor cursor = null;
            if (forLinkedNote) {
                try {
                    cursor = this.account.getNotebookProvider().query(Uri.parse(NoteProviderUris.LinkedResources.linkedResources + "/" + resGuid),
                            LINKED_NOTE_COLUMNS, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        resHash = EvernoteStoreUtils.toHexString(cursor.getBlob(3));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                try {
                    cursor = this.account.getNotebookProvider().query(Uri.parse(NoteProviderUris.Resources.resources + "/" + resGuid), NOTE_COLUMNS, null,
                            null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        resHash = EvernoteStoreUtils.toHexString(cursor.getBlob(3));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (noteGuid == null) {
                return null;
            }

            return getDraftAwareResourcePath(noteGuid, resHash, forLinkedNote, createIfNeeded);
        }
    }
}
