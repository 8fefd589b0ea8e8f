/*
 * Removes zero-length cached note files from disk and clears the database flags that still claim
 * those files are cached, so the notes' contents can be fetched again. performCleanup is the only
 * entry point: it reads a stored cleanup version and a failure counter from the app preferences,
 * and may run the four scans in order (normal notes, linked notes, normal resources, linked
 * resources). Each scan queries the notebook provider for rows flagged as cached, checks the
 * matching file in the note directory, and for an empty file clears the flag through the sync
 * state provider and then deletes the file. The flow then records either completion or one more
 * failure.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.UsnStore;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;

import java.io.File;

public class NoteCacheCleaner {

    protected final static TaggedLogger LOG = TaggedLogger.forClass(NoteCacheCleaner.class);

    /**
     * Sets the "cached" column to false on the note row for this guid, using the linked-notes URI
     * when isLinkedNotebook is true and the normal notes URI otherwise, and reports whether at
     * least one row was updated.
     */
    private static boolean clearNoteCachedFlag(AbstractAccount account, String noteGuid, boolean isLinkedNotebook) {
        ContentValues cv = new ContentValues();
        int updated = 0;
        if (isLinkedNotebook) {
            cv.put("cached", false);
            updated = account.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.LinkedNotes.linkedNotes, noteGuid), cv, null, null);
        } else {
            cv.put("cached", false);
            updated = account.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.Notes.notes, noteGuid), cv, null, null);
        }
        LOG.debug("clearNoteCachedFlag guid=" + noteGuid + " linked=" + isLinkedNotebook + " success=" + (updated > 0), null);
        return updated > 0;
    }

    /**
     * Clears the flag for one of the two files a resource can have: "reco_cached" for the
     * recognition data file when isReco is true, "cached" for the resource data file otherwise.
     * The hash is used only in the log line.
     */
    private static boolean clearResourceCachedFlag(AbstractAccount account, String resourceGuid, String hash, boolean isLinkedNotebook, boolean isReco) {

        ContentValues cv = new ContentValues();
        int updated = 0;
        if (isLinkedNotebook) {
            if (isReco) {
                cv.put("reco_cached", false);
            } else {
                cv.put("cached", false);
            }
            updated = account.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.LinkedResources.linkedResources, resourceGuid), cv, null, null);
        } else {
            if (isReco) {
                cv.put("reco_cached", false);
            } else {
                cv.put("cached", false);
            }
            updated = account.getSyncStateProvider().update(Uri.withAppendedPath(NoteProviderUris.Resources.resources, resourceGuid), cv, null, null);
        }

        LOG.debug("clearResourceCachedFlag guid=" + resourceGuid + " hash=" + hash + " reco=" + isReco + " linked=" + isLinkedNotebook + " success=" + (updated>0), null);

        return updated > 0;
    }

    /**
     * Scans every note flagged cached=1 in either the linked or the normal table and handles only
     * an existing content.enml of length zero; a missing file or one with content is left alone.
     */
    private static void deleteEmptyENMLFiles(AbstractAccount account, boolean isLinkedNotebook) {
        LOG.debug("deleteAllEmptyENMLFiles() linked=" + isLinkedNotebook, null);
        String[] columns = new String[]{ "guid" };
        Cursor c = null;
        try {
            if (isLinkedNotebook) {
                c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotes.linkedNotes,
                        columns, "cached=1", null, null);
            } else {
                c = account.getNotebookProvider().query(NoteProviderUris.Notes.notes,
                        columns, "cached=1", null, null);
            }
            if(c != null && c.moveToFirst()) {
                do {
                    String noteGuid = c.getString(0);
                    try {
                        // The note's editing lock is held while its file is checked and removed,
                        // and the finally block releases it for every row, including when the
                        // check throws.
                        EditingSessionManager.getInstance().lockEditing(noteGuid); // LOCK
                        File enmlFile = new File((new File(account.getLinkedNoteProvider().getNoteDirectory(noteGuid, isLinkedNotebook, false))) + "/content.enml");
                        if (enmlFile.exists() && enmlFile.length() == 0) {
                            LOG.debug("Delete empty enml file for guid="+noteGuid, null);
                            // The flag is cleared before the file is deleted, so the row no longer
                            // claims a cached copy by the time the copy disappears.
                            clearNoteCachedFlag(account, noteGuid, isLinkedNotebook);
                            enmlFile.delete();
                        }
                    } finally {
                        EditingSessionManager.getInstance().unlockEditing(noteGuid); // UNLOCK
                    }
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            LOG.error("Exception while trying to delete empty enml files", e);
            // Wrapping and rethrowing lets performCleanup see the failure and count it; the cursor
            // is still closed by the finally block.
            throw new RuntimeException(e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Scans resources that have either their data file or their recognition file flagged as
     * cached, and handles each of the two files on its own for every row.
     */
    private static void deleteEmptyResourceAndRecoFiles(AbstractAccount account, boolean isLinkedNotebook) {
        LOG.debug("deleteEmptyResourceAndRecoFiles() linked=" + isLinkedNotebook, null);
        String[] columns = new String[]{ "guid", "hash", "note_guid", "cached", "reco_cached", "length"};

        Cursor c = null;
        try {
            if (isLinkedNotebook) {
                c = account.getNotebookProvider().query(NoteProviderUris.LinkedResources.linkedResources,
                        columns, "(cached=1 OR reco_cached=1)", null, null);
            } else {
                c = account.getNotebookProvider().query(NoteProviderUris.Resources.resources,
                        columns, "(cached=1 OR reco_cached=1)", null, null);
            }
            if (c != null && c.moveToFirst()) {
                do {
                    String guid = c.getString(0);
                    // The binary hash becomes a hex string, which is the base file name inside the
                    // note directory: "<hash>.dat" for data and "<hash>.recodata" for recognition
                    // data.
                    String hash = EvernoteStoreUtils.toHexString(c.getBlob(1));
                    String noteGuid = c.getString(2);
                    boolean isCached = c.getInt(3) == 1;
                    boolean isRecoCached = c.getInt(4) == 1;
                    int length   = c.getInt(5);
                    // Only rows whose recorded length is positive are checked, so an empty file
                    // counts as damaged only when the database says the resource has content.
                    if (length > 0) {
                        File noteDir = new File(account.getLinkedNoteProvider().getNoteDirectory(noteGuid, isLinkedNotebook, false));
                        if (isCached) {
                            File file = new File(noteDir + "/" + hash + ".dat");
                            if (file.exists() && file.length() == 0) {
                                LOG.debug("Delete empty resource file for noteGuid="+noteGuid +" hash="+hash, null);
                                clearResourceCachedFlag(account, guid, hash, isLinkedNotebook, false);
                                file.delete();
                            }
                        }
                        // This check does not depend on the data-file branch above, so one row can
                        // have both of its files cleared and deleted in the same pass.
                        File recoFile = new File(noteDir + "/" + hash + ".recodata");
                        if (isRecoCached && recoFile.exists() && recoFile.length() == 0) {
                            LOG.debug("Delete empty reco file for noteGuid=" + noteGuid + " hash=" + hash, null);
                            clearResourceCachedFlag(account, guid, hash, isLinkedNotebook, true);
                            recoFile.delete();
                        }
                    }
                } while(c.moveToNext());
            }

        } catch (Exception e) {
            LOG.error("Exception while trying to delete empty enml files", e);
            throw new RuntimeException(e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Runs at most once per stored cleanup version: it stops early when the version is already 1,
     * and it gives up after repeated failures. Nothing is scanned when the business USN is 0.
     */
    public static void performCleanup(Context context, AbstractAccount account) {
        long t1 = System.currentTimeMillis();
        SharedPreferences prefs = Prefs.getAppPrefs(context);
        int NOTE_CLEANUP_VERSION            = 1;
        int noteCleanupVersion              = prefs.getInt("NOTE_CLEANUP_VERSION", 0);
        int noteCleanupFailures             = prefs.getInt("NOTE_CLEANUP_FAILURES", 0);

        int usn;
        try {
            usn = UsnStore.getBusinessUsn(account);
        } catch (Exception e) {
            // If the USN cannot be read, nothing is written to preferences, so neither the failure
            // count nor the version changes and the next call starts over.
            return;
        }
        // A USN of 0 marks the cleanup as done without scanning. This check runs before the
        // version check, so it applies on every call.
        if (usn == 0) {
            LOG.debug("no need to perform cleanup, since USN is 0", null);
            prefs.edit().putInt("NOTE_CLEANUP_VERSION", NOTE_CLEANUP_VERSION).apply();
            return;
        }

        if( noteCleanupVersion ==  NOTE_CLEANUP_VERSION) {
            return;
        }

        // After ten failed runs the counter has reached 10. On the next call the counter is reset
        // and the version is marked done, so the scan is never tried again.
        if (noteCleanupFailures >= 10) {
            LOG.debug("peformCleanup() too many failures, so won't cleanup", null);
            prefs.edit().
                    putInt("NOTE_CLEANUP_FAILURES", 0).
                    putInt("NOTE_CLEANUP_VERSION", NOTE_CLEANUP_VERSION).
                    apply();
            return;
        }

        LOG.error("peformCleanup() -- Start" + (noteCleanupFailures == 0 ? "" : " failures=" + noteCleanupFailures), null);

        try {
            // The scans run only for a stored version of 0. Any other value that is not 1 skips
            // them and is then overwritten with 1.
            if( noteCleanupVersion == 0 ) {
                deleteEmptyENMLFiles(account, false);
                deleteEmptyENMLFiles(account, true);
                deleteEmptyResourceAndRecoFiles(account, false);
                deleteEmptyResourceAndRecoFiles(account, true);
            }

            // The failure counter is reset only after all four scans finish without throwing.
            prefs.edit().putInt("NOTE_CLEANUP_FAILURES", 0).apply();
            // mark the cleanup as completed
            prefs.edit().putInt("NOTE_CLEANUP_VERSION", NOTE_CLEANUP_VERSION).apply();

        } catch (Exception e) {
            // This is reached if a scan helper or anything else in the block throws; each helper
            // logs its own exceptions and passes them on.
            prefs.edit().putInt("NOTE_CLEANUP_FAILURES", noteCleanupFailures + 1).apply();
            LOG.error("Exception while performing note cleanup", e);
        }

        long t2 = System.currentTimeMillis();
        LOG.debug("peformCleanup -- End -- time taken=" + (t2-t1), null);
    }
}
