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
import com.evernote.sharing2.NoteStoreClient;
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
    private static NoteSyncManager instance = new NoteSyncManager();
    private static final NoteResultSpec defaultNoteSpec;

    public static class NoteConflictException extends RuntimeException {
        public Note mServerNote;
        public Note mClientNote;

        public NoteConflictException(Note note, Note note2) {
            this.mServerNote = note;
            this.mClientNote = note2;
        }
    }

    static {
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
     * Always releases the connection it acquires, including when the fetch throws. The spec
     * requests shared notes but no content or resource data.
     */
    public Note downloadNote(@NonNull AbstractAccount abstractAccount, String str) throws Exception {
        TaggedLogger taggedLogger = log;
        TextHelpers.logConcatError("lock:downloadNote: downloading note from server guid =", str, taggedLogger, (Throwable) null);
        BaseSession sessionForNote = NotePermissions.getSessionForNote(str, abstractAccount);
        SyncConnection syncConnection = null;
        try {
            syncConnection = sessionForNote.getSyncConnection();
            return ((NoteStoreClient) syncConnection.getClient()).getNoteWithResultSpec(sessionForNote.getAuthenticationToken(), str, defaultNoteSpec);
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    /**
     * The caller owns the connection here, and it is not released.
     */
    public Note downloadNoteFromConnection(String str, BaseSession baseSession, SyncConnection syncConnection) throws Exception {
        return syncConnection.getClient().getNoteWithResultSpec(baseSession.getAuthenticationToken(), str, defaultNoteSpec);
    }

    /**
     * The local write path is picked with the business flag first, so a note that is both linked
     * and business goes through the business writer. Cached HTML and ENML are cleared only when
     * the note has no unsaved local edits.
     */
    public void updateLocalNote(@NonNull AbstractAccount abstractAccount, String str, Note note, boolean z10, boolean z11, BaseSession baseSession, SyncConnection syncConnection, String str2, Notebook notebook, boolean z12, String str3) throws Exception {
        log.debug("lock:updateLocalnote: guid =" + str + " linked =" + z10 + " business =" + z11, (Throwable) null);
        Context appContext = Evernote.getAppContext();
        ArrayList<Note> arrayList = new ArrayList<>();
        arrayList.add(note);
        if (z11) {
            HashMap<String, RemoteNotebook> hashMap = new HashMap<>();
            // get() on the lookup result is not guarded, so a notebook guid with no stored record
            // fails at this point.
            RemoteNotebook remoteNotebook = (RemoteNotebook) abstractAccount.getLinkedProvider().getRemoteNotebook(str2).blockingGet();
            hashMap.put(remoteNotebook.getGuid(), remoteNotebook);
            NoteSyncWriter.updateLinkedNotes2(appContext, abstractAccount, arrayList, hashMap, (BusinessSession) baseSession);
        } else if (z10) {
            NoteSyncWriter.updateLinkedNotesByGuid(appContext, abstractAccount, arrayList, str2, baseSession, notebook, null);
        } else {
            NoteSyncWriter.updateNotes(abstractAccount, arrayList, baseSession, syncConnection);
        }
        if (!abstractAccount.getHelperStore().isNoteDirty(str, z10)) {
            ProviderUtils.clearHtml(abstractAccount, str, z10);
            if (z12) {
                TextHelpers.logConcatError("clearing enml:", str, log, (Throwable) null);
                try {
                    // ENML is cleared while editing is locked so an open editor cannot write to
                    // the note at the same time, and unlocking runs in finally so the lock is
                    // released even if clearing throws.
                    EditingSessionManager.getInstance().lockEditing(str);
                    ProviderUtils.clearEnml(abstractAccount, str, z10);
                } finally {
                    EditingSessionManager.getInstance().unlockEditing2(str);
                }
                if (z10) {
                    abstractAccount.getLinkedNoteProvider().downloadLinkedNote(str);
                } else {
                    abstractAccount.getLinkedNoteProvider().syncNote(str, false);
                }
            }
        }
    }

    /**
     * A null linked or business flag makes both flags come from the stored lock status. The note
     * uploads only when it is dirty and the user can update its content.
     */
    public void updateServerNote(@NonNull AbstractAccount abstractAccount, String str, Boolean bool, Boolean bool2, boolean z10) throws Exception {
        AbstractAccount abstractAccount2 = abstractAccount;
        String str2 = str;
        Boolean bool3 = bool;
        Boolean bool4 = bool2;
        TaggedLogger taggedLogger = log;
        taggedLogger.debug("lock:updateServernote: guid =" + str2 + " linked =" + bool3 + " business =" + bool4, (Throwable) null);
        Context appContext = Evernote.getAppContext();
        if (bool3 == null || bool4 == null) {
            // derive the linked/business flags from the note's stored lock status
            int i10 = abstractAccount.getHelperStore().getNoteListType(str2).ordinal();
            // Ordinal 2 sets linked only and leaves business as passed, which may still be null.
            // Ordinal 3 sets both flags true, and any other value sets both false.
            if (i10 != 2) {
                if (i10 != 3) {
                    bool3 = Boolean.FALSE;
                } else {
                    bool3 = Boolean.TRUE;
                }
                bool4 = bool3;
            } else {
                bool3 = Boolean.TRUE;
            }
        }
        boolean updateNoteDirtyFlag;
        try {
            // The dirty flag is read and updated under the editing lock, so an edit made at that
            // moment cannot be lost between the check and the update.
            EditingSessionManager.getInstance().lockEditing(str2);
            updateNoteDirtyFlag = abstractAccount.getHelperStore().updateNoteDirtyFlag(str2, bool3);
        } finally {
            EditingSessionManager.getInstance().unlockEditing2(str2);
        }
        if (!updateNoteDirtyFlag) {
            taggedLogger.debug("lock:updateServerNote note is not dirty", (Throwable) null);
            return;
        }
        Permissions permissions2 = NotePermissions.getPermissions2(abstractAccount2, str2);
        if (permissions2.noUpdateContent) {
            taggedLogger.error("user does not have permissions to update this note.", (Throwable) null);
            return;
        }
        // The session kind decides both the pre-sync and the upload: 0 is a full sync and a plain
        // upload, 1 is a business sync and a linked upload, 2 chooses by the linked flag. Any
        // other value skips the upload but still broadcasts success.
        int i11 = permissions2.updateContentSession;
        BaseSession sessionForNoteType = NotePermissions.sessionForNoteType(i11, str2, abstractAccount2);
        SyncConnection syncConnection = null;
        try {
            syncConnection = sessionForNoteType.getSyncConnection();
            if (i11 == 0) {
                SyncService.startFullSync(true, abstractAccount2, sessionForNoteType, syncConnection);
            } else if (i11 == 1) {
                // With session kind 1, bool4 can be null only if the ordinal-2 branch left it
                // unset, and that unboxing would throw.
                if (bool4.booleanValue()) {
                    SyncService.syncBusinessSession(abstractAccount2, (BusinessSession) sessionForNoteType, syncConnection, true);
                }
            }
            // The extra pull runs only when there are no pending updates and no unsynced notes, so
            // it does not run over local changes before they are uploaded.
            if (abstractAccount.getHelperStore().getPendingUpdateCount(str2) <= 0 && abstractAccount.getHelperStore().countUnsyncedNotes(str2, bool3) <= 0) {
                // no local changes counted: pull from the matching session before uploading
                if (bool3.booleanValue()) {
                    EvernoteSession evernoteSession3 = EvernoteService.getSession(appContext, abstractAccount.getSessionInfo());
                    SyncConnection syncConnection2 = null;
                    try {
                        // This second connection belongs to this block and is released here. The
                        // outer connection stays open for the upload.
                        syncConnection2 = evernoteSession3.getSyncConnection();
                        SyncService.syncLinkedSession(abstractAccount2, true, true, evernoteSession3, syncConnection2);
                    } finally {
                        if (syncConnection2 != null) {
                            syncConnection2.release();
                        }
                    }
                } else {
                    SyncService.syncPersonal(abstractAccount2, true, sessionForNoteType, syncConnection);
                }
            }
            taggedLogger.debug("lock:updateServerNote now uploading note", (Throwable) null);
            try {
                EditingSessionManager.getInstance().lockEditing(str2);
                if (i11 == 0) {
                    SyncService.uploadNote(abstractAccount2, true, sessionForNoteType, syncConnection, str2, z10);
                } else if (i11 == 1) {
                    SharedNotebook linkedNotebook = abstractAccount.getLinkedProvider().getLinkedNotebook(str2);
                    EvernoteSession evernoteSession = EvernoteService.getSession(appContext, abstractAccount.getSessionInfo());
                    SyncService.uploadLinkedNote(abstractAccount2, linkedNotebook, true, (LinkedNotebookClient) sessionForNoteType, null, syncConnection, true, evernoteSession, str2, z10);
                } else if (i11 == 2) {
                    if (bool3.booleanValue()) {
                        SharedNotebook linkedNotebook2 = abstractAccount.getLinkedProvider().getLinkedNotebook(str2);
                        EvernoteSession evernoteSession2 = EvernoteService.getSession(appContext, abstractAccount.getSessionInfo());
                        SyncService.uploadLinkedNote(abstractAccount2, linkedNotebook2, true, evernoteSession2.getLinkedNotebookSession(appContext, linkedNotebook2), sessionForNoteType, syncConnection, true, evernoteSession2, str2, z10);
                    } else {
                        SyncService.uploadNote(abstractAccount2, true, sessionForNoteType, syncConnection, str2, z10);
                    }
                }
                // The success broadcast goes to both the account-scoped and the ordered receivers.
                Intent intent = new Intent("com.obnevio.voicenote.action.SYNC_DONE");
                intent.putExtra("time_finished", System.currentTimeMillis());
                intent.putExtra("success", true);
                AppLocator.accountManager().broadcastForAccount(intent, abstractAccount2);
                BroadcastUtils.sendOrderedEvernoteBroadcast(appContext, intent);
            } catch (Exception e5) {
                // A conflict gets no error broadcast, but every exception is rethrown so the
                // caller still sees it. The editing lock and the connection are released in the
                // finally blocks.
                if (!(e5 instanceof NoteConflictException)) {
                    Intent intent2 = new Intent("com.obnevio.voicenote.action.SYNC_ERROR");
                    intent2.putExtra("type", e5.getClass().getName());
                    intent2.putExtra("message", e5.getMessage());
                    intent2.putExtra("time_finished", System.currentTimeMillis());
                    AppLocator.accountManager().broadcastForAccount(intent2, abstractAccount2);
                    BroadcastUtils.sendOrderedEvernoteBroadcast(appContext, intent2);
                }
                throw e5;
            } finally {
                EditingSessionManager.getInstance().unlockEditing2(str2);
            }
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
        taggedLogger.debug("lock:updateServerNote uploaded note", (Throwable) null);
    }
}
