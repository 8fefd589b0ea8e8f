/*
 * Moves one note between the server and local storage in both directions. downloadNote picks the
 * session that owns the note, borrows a sync connection, fetches the note with the shared result
 * spec and releases the connection in a finally block. updateLocalNote hands a server copy to the
 * personal, linked or business writer, then clears cached HTML and, if asked, ENML when the local
 * note is not dirty. updateServerNote updates the dirty flag under the editing lock, checks update
 * permission, runs a pre-upload sync for the note's session kind, uploads the note and broadcasts
 * a success or error intent.
 */
package com.evernote.notelock;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookClient;
import com.evernote.client.NoteSyncWriter;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.thrift.notestore.NoteResultSpec;
import com.evernote.account.Note;
import com.evernote.account.Notebook;
import com.evernote.account.SharedNotebook;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.Permissions;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;
import app.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteSyncManager {
    protected static final TaggedLogger log = TextHelpers.createWithMarker(NoteSyncManager.class.getSimpleName(), "tag", NoteSyncManager.class.getSimpleName(), (Throwable) null);
    /**
     * Eager singleton, created when the class loads and returned unchanged by getInstance.
     */
    private static NoteSyncManager instance = new NoteSyncManager();
    /**
     * Assigned once in the static block below and shared by both download methods.
     */
    private static final NoteResultSpec defaultNoteSpec;

    /**
     * Carries both the server and the client copy of a note; updateServerNote rethrows it without
     * sending the error broadcast.
     */
    public static class NoteConflictException extends RuntimeException {
        public Note mServerNote;
        public Note mClientNote;

        public NoteConflictException(Note serverNote, Note clientNote) {
            this.mServerNote = serverNote;
            this.mClientNote = clientNote;
        }
    }

    static {
        // Asks for shared-note data but no body, resource data, alternate data or recognition, so
        // fetches stay small.
        NoteResultSpec noteResultSpec = new NoteResultSpec();
        defaultNoteSpec = noteResultSpec;
        noteResultSpec.setIncludeSharedNotes(true);
        noteResultSpec.setIncludeContent(false);
        noteResultSpec.setIncludeResourcesAlternateData(false);
        noteResultSpec.setIncludeResourcesData(false);
        noteResultSpec.setIncludeResourcesRecognition(false);
    }

    public static NoteSyncManager getInstance() {
        return instance;
    }

    /**
     * The session comes from NotePermissions, so linked and business notes are fetched through
     * their own session. If getSyncConnection throws, the connection stays null and nothing is
     * released; every other exception propagates after the release.
     */
    public Note downloadNote(@NonNull AbstractAccount abstractAccount, String noteGuid) throws Exception {
        TextHelpers.logConcatError("lock:downloadNote: downloading note from server guid =", noteGuid, log, (Throwable) null);
        BaseSession sessionForNote = NotePermissions.getSessionForNote(noteGuid, abstractAccount);
        SyncConnection syncConnection = null;
        try {
            syncConnection = sessionForNote.getSyncConnection();
            return syncConnection.getClient().getNoteWithResultSpec(sessionForNote.getAuthenticationToken(), noteGuid, defaultNoteSpec);
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    /**
     * The caller owns the connection; it is neither acquired nor released here.
     */
    public Note downloadNoteFromConnection(String noteGuid, BaseSession baseSession, SyncConnection syncConnection) throws Exception {
        return syncConnection.getClient().getNoteWithResultSpec(baseSession.getAuthenticationToken(), noteGuid, defaultNoteSpec);
    }

    /**
     * Business takes priority over linked, so exactly one writer runs. notebookGuid is read only
     * by the business and linked paths, notebook only by the linked path, and syncConnection only
     * by the personal path.
     */
    public void updateLocalNote(@NonNull AbstractAccount abstractAccount, String noteGuid, Note note, boolean linked, boolean business, BaseSession baseSession, SyncConnection syncConnection, String notebookGuid, Notebook notebook, boolean clearEnml, String str3) throws Exception {
        log.debug("lock:updateLocalnote: guid =" + noteGuid + " linked =" + linked + " business =" + business, (Throwable) null);
        Context appContext = Evernote.getAppContext();
        ArrayList<Note> arrayList = new ArrayList<>();
        arrayList.add(note);
        if (business) {
            HashMap<String, RemoteNotebook> hashMap = new HashMap<>();
            // blockingGet holds the calling thread until the remote notebook resolves; the map
            // passed on has this single entry, keyed by its guid.
            RemoteNotebook remoteNotebook = abstractAccount.getLinkedProvider().getRemoteNotebook(notebookGuid).blockingGet();
            hashMap.put(remoteNotebook.getGuid(), remoteNotebook);
            NoteSyncWriter.updateBusinessNotes(appContext, abstractAccount, arrayList, hashMap, (BusinessSession) baseSession);
        } else if (linked) {
            NoteSyncWriter.updateLinkedNotesByGuid(appContext, abstractAccount, arrayList, notebookGuid, baseSession, notebook, null);
        } else {
            NoteSyncWriter.updateNotes(abstractAccount, arrayList, baseSession, syncConnection);
        }
        // The caches are cleared only for a clean note, so a server refresh leaves the content of
        // pending local edits in place.
        if (!abstractAccount.getHelperStore().isNoteDirty(noteGuid, linked)) {
            ProviderUtils.clearHtml(abstractAccount, noteGuid, linked);
            if (clearEnml) {
                TextHelpers.logConcatError("clearing enml:", noteGuid, log, (Throwable) null);
                try {
                    // The editing lock keeps an editor from writing the note while its ENML is
                    // deleted; the finally unlocks it even if clearEnml throws.
                    EditingSessionManager.getInstance().lockEditing(noteGuid);
                    ProviderUtils.clearEnml(abstractAccount, noteGuid, linked);
                } finally {
                    EditingSessionManager.getInstance().unlockEditing(noteGuid);
                }
                // With the ENML gone, content is fetched again: linked notes through
                // downloadLinkedNote, personal notes through syncNote with false.
                if (linked) {
                    abstractAccount.getLinkedNoteProvider().downloadLinkedNote(noteGuid);
                } else {
                    abstractAccount.getLinkedNoteProvider().syncNote(noteGuid, false);
                }
            }
        }
    }

    /**
     * Null flags let the stored list type decide; isNew is passed through only to the upload
     * calls.
     */
    public void updateServerNote(@NonNull AbstractAccount abstractAccount, String noteGuid, Boolean linked, Boolean business, boolean isNew) throws Exception {
        log.debug("lock:updateServernote: guid =" + noteGuid + " linked =" + linked + " business =" + business, (Throwable) null);
        Context appContext = Evernote.getAppContext();
        if (linked == null || business == null) {
            // derive the linked/business flags from the note's stored lock status
            int listType = abstractAccount.getHelperStore().getNoteListType(noteGuid).ordinal();
            // Trace: ordinal 2 sets linked true and leaves business as given; ordinal 3 sets both
            // true; any other ordinal sets both false. Once this branch runs, both flags are
            // overwritten even if only one was null, except business for ordinal 2.
            if (listType != 2) {
                if (listType != 3) {
                    linked = Boolean.FALSE;
                } else {
                    linked = Boolean.TRUE;
                }
                business = linked;
            } else {
                linked = Boolean.TRUE;
            }
        }
        boolean updateNoteDirtyFlag;
        try {
            // Holding the editing lock stops an edit from landing between the dirty check and its
            // update.
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            updateNoteDirtyFlag = abstractAccount.getHelperStore().updateNoteDirtyFlag(noteGuid, linked);
        } finally {
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        }
        if (!updateNoteDirtyFlag) {
            log.debug("lock:updateServerNote note is not dirty", (Throwable) null);
            return;
        }
        // The permission's updateContentSession value picks both the session and which sync and
        // upload paths run below.
        Permissions permissions = NotePermissions.getPermissions(abstractAccount, noteGuid);
        if (permissions.noUpdateContent) {
            log.error("user does not have permissions to update this note.", (Throwable) null);
            return;
        }
        int sessionType = permissions.updateContentSession;
        BaseSession sessionForNoteType = NotePermissions.sessionForNoteType(sessionType, noteGuid, abstractAccount);
        SyncConnection syncConnection = null;
        try {
            syncConnection = sessionForNoteType.getSyncConnection();
            // Pre-upload sync: kind 0 runs a full sync on the personal session, kind 1 runs a
            // business sync only when business is true, and kind 2 runs none here.
            if (sessionType == 0) {
                SyncService.startFullSync(true, abstractAccount, sessionForNoteType, syncConnection);
            } else if (sessionType == 1) {
                // With session kind 1, business can be null only if the ordinal-2 branch left it
                // unset, and that unboxing would throw.
                if (business.booleanValue()) {
                    SyncService.syncBusinessSession(abstractAccount, (BusinessSession) sessionForNoteType, syncConnection, true);
                }
            }
            // The extra pull runs only when this guid has no pending updates and no unsynced
            // notes. The linked path opens its own connection from the main session and releases
            // it in its own finally; the personal path reuses the outer connection.
            if (abstractAccount.getHelperStore().getPendingUpdateCount(noteGuid) <= 0 && abstractAccount.getHelperStore().countUnsyncedNotes(noteGuid, linked) <= 0) {
                // no local changes counted: pull from the matching session before uploading
                if (linked.booleanValue()) {
                    EvernoteSession evernoteSession = EvernoteService.getSession(appContext, abstractAccount.getSessionInfo());
                    SyncConnection linkedConnection = null;
                    try {
                        linkedConnection = evernoteSession.getSyncConnection();
                        SyncService.syncLinkedSession(abstractAccount, true, true, evernoteSession, linkedConnection);
                    } finally {
                        if (linkedConnection != null) {
                            linkedConnection.release();
                        }
                    }
                } else {
                    SyncService.syncPersonal(abstractAccount, true, sessionForNoteType, syncConnection);
                }
            }
            log.debug("lock:updateServerNote now uploading note", (Throwable) null);
            try {
                // The upload runs under the editing lock so the note is not edited mid-upload.
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                // Kind 0 uploads as personal. Kind 1 uploads as linked, casting the session to
                // LinkedNotebookClient with null for the second session. Kind 2 uploads as linked
                // through the main session's linked-notebook session, passing the business session
                // separately, or as personal when linked is false. Any other kind uploads nothing,
                // yet the success intent is still sent.
                if (sessionType == 0) {
                    SyncService.uploadNote(abstractAccount, true, sessionForNoteType, syncConnection, noteGuid, isNew);
                } else if (sessionType == 1) {
                    SharedNotebook linkedNotebook = abstractAccount.getLinkedProvider().getLinkedNotebook(noteGuid);
                    EvernoteSession evernoteSession = EvernoteService.getSession(appContext, abstractAccount.getSessionInfo());
                    SyncService.uploadLinkedNote(abstractAccount, linkedNotebook, true, (LinkedNotebookClient) sessionForNoteType, null, syncConnection, true, evernoteSession, noteGuid, isNew);
                } else if (sessionType == 2) {
                    if (linked.booleanValue()) {
                        SharedNotebook linkedNotebook = abstractAccount.getLinkedProvider().getLinkedNotebook(noteGuid);
                        EvernoteSession evernoteSession = EvernoteService.getSession(appContext, abstractAccount.getSessionInfo());
                        SyncService.uploadLinkedNote(abstractAccount, linkedNotebook, true, evernoteSession.getLinkedNotebookSession(appContext, linkedNotebook), sessionForNoteType, syncConnection, true, evernoteSession, noteGuid, isNew);
                    } else {
                        SyncService.uploadNote(abstractAccount, true, sessionForNoteType, syncConnection, noteGuid, isNew);
                    }
                }
                // The success intent carries the finish time and goes both to the account and out
                // as an ordered broadcast.
                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_DONE");
                intent.putExtra("time_finished", System.currentTimeMillis());
                intent.putExtra("success", true);
                AppLocator.accountManager().broadcastForAccount(intent, abstractAccount);
                BroadcastUtils.sendOrderedEvernoteBroadcast(appContext, intent);
            } catch (Exception e) {
                // A conflict is left for the caller to resolve from its two copies, so no error
                // intent is sent. Other exceptions broadcast their class name, message and finish
                // time. Every exception is rethrown.
                if (!(e instanceof NoteConflictException)) {
                    Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    intent.putExtra("time_finished", System.currentTimeMillis());
                    AppLocator.accountManager().broadcastForAccount(intent, abstractAccount);
                    BroadcastUtils.sendOrderedEvernoteBroadcast(appContext, intent);
                }
                throw e;
            } finally {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
        } finally {
            // Releases the session connection whether the sync, the upload or a broadcast fails.
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
        log.debug("lock:updateServerNote uploaded note", (Throwable) null);
    }
}
