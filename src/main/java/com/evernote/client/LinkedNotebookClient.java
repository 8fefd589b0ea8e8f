/*
 * Session bound to one shared notebook. It starts from the owning user's EvernoteSession, switches
 * its note store and web URLs to the notebook's, then exchanges the user's token for a notebook
 * token in refreshAuthentication. getLinkInfo goes through this object's own sync connection and
 * token. emailNote reads the note from the local provider and sends it with the owning session's
 * connection and token. Every connection taken is released in a finally block, and token refresh
 * runs under the inherited user-store lock.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteEmailRequest;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.account.Note;
import com.evernote.account.SharedNotebook;
import com.evernote.auth.BlobValue;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.thrift.TException;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.io.IOException;
import java.util.List;

public class LinkedNotebookClient extends BaseSession {
    protected static final TaggedLogger LOGGER;

    static {
        String simpleName = LinkedNotebookClient.class.getSimpleName();
        LOGGER = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    protected EvernoteSession mEvernoteSession;
    protected Context mContext;
    private SharedNotebook mLinkedNotebook;

    public LinkedNotebookClient(Context context, SharedNotebook sharedNotebook, EvernoteSession evernoteSession) throws TException, ClientVersionGate.UnsupportedVersionException, AppFeedbackInfo, ContentDecodeException, EdamNotFoundException {
        super(evernoteSession.getServiceUrl(), evernoteSession.getUserStoreUrl());
        this.mLinkedNotebook = sharedNotebook;
        this.mEvernoteSession = evernoteSession;
        SharedNotebook linkedNotebook = this.mLinkedNotebook;
        // Replace the URLs inherited from the owning session with the shared notebook's own before
        // refreshAuthentication opens a sync connection.
        if (linkedNotebook != null) {
            this.mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
            this.mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
            updateUtilityUrl();
        }
        this.mContext = context;
        // Construction does network work: authentication runs before the constructor returns, so
        // creating a client can throw any of the declared exceptions.
        refreshAuthentication();
    }

    @Override
    @Nullable
    protected AbstractAccount getLoggedInAccount() {
        return this.mEvernoteSession.getLoggedInAccount();
    }

    @Override // com.evernote.client.BaseSession
    public boolean needReauthentication() {
        // Re-authentication is needed when either the owning user's session or this notebook
        // session needs it, because the notebook token is obtained with the user's token.
        return this.mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override // com.evernote.client.BaseSession
    public void refreshAuthentication() throws AppFeedbackInfo, ContentDecodeException, TException, EdamNotFoundException {
        synchronized (this.mUserStoreLock) {
            // Only records with a shared notebook global id are authenticated. A record without
            // one but with a URI is left unchanged, and a record with neither throws
            // AppFeedbackInfo.
            if (this.mLinkedNotebook.isSetSharedNotebookGlobalId()) {
                SyncConnection syncConnection = getSyncConnection();
                try {
                    BlobValue authResult = syncConnection.getClient().authenticateToSharedNotebook(this.mLinkedNotebook.getSharedNotebookGlobalId(), this.mEvernoteSession.getAuthenticationToken());
                    // Both expiration and current time come from the server result, so the
                    // lifetime is their difference and does not depend on the device clock; for
                    // example, 3,600,000 - 1,000,000 = 2,600,000.
                    setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
                    this.mUser = authResult.getUser();
                    this.mNoteStoreUrl = authResult.getNoteStoreUrl();
                    this.mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                    this.mAuthToken = authResult.getAuthenticationToken();
                    // URLs are stored only after the individual fields are set, so
                    // updateUtilityUrl and userInfoUpdated see the new token and note store URL.
                    storeUrls(authResult.getUrls());
                    updateUtilityUrl();
                    userInfoUpdated();
                } finally {
                    // Released even when the server call throws, so a failed authentication does
                    // not keep the connection.
                    syncConnection.release();
                }
            } else if (TextUtils.isEmpty(this.mLinkedNotebook.getUri())) {
                LOGGER.debug("share key is null, throwing an exception", null);
                throw new AppFeedbackInfo();
            }
        }
    }

    @Override
    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        String guid = this.mLinkedNotebook.getGuid();
        Note note = null;
        // With no logged-in account, the local lookup is skipped and the request is built with a
        // null note.
        AbstractAccount loggedInAccount = getLoggedInAccount();
        if (loggedInAccount != null) {
            Cursor cursor = null;
            try {
                cursor = loggedInAccount.getNotebookProvider().query(NoteProviderUris.LinkedNotes.linkedNotes, null, "guid=? AND linked_notebook_guid=?", new String[]{noteGuid, guid}, null);
                // A null or empty cursor is logged as an error rather than thrown, and note stays
                // null.
                if (cursor == null || !cursor.moveToFirst()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("linked note not found: ");
                    sb.append(noteGuid);
                    sb.append(", from linked notebook: ");
                    sb.append(guid);
                    LOGGER.error(sb.toString(), null);
                } else {
                    note = SyncService.readNote(loggedInAccount, cursor, true, false);
                }
            } catch (IOException iOException) {
                StringBuilder sb = new StringBuilder();
                sb.append("Unable to load linked note: ");
                sb.append(noteGuid);
                sb.append(", from linked notebook: ");
                sb.append(guid);
                LOGGER.error(sb.toString(), iOException);
                // An IOException while reading is logged and rethrown wrapped in a TException to
                // fit the declared exceptions; the finally block still closes the cursor.
                throw new TException(iOException);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        NoteEmailRequest emailNoteRequest = new NoteEmailRequest();
        emailNoteRequest.setNote(note);
        emailNoteRequest.setToAddresses(toAddresses);
        emailNoteRequest.setCcAddresses(ccAddresses);
        emailNoteRequest.setSubject(subject);
        emailNoteRequest.setMessage(message);
        // The email goes out through the owning user's session connection and token, not through
        // this notebook's.
        SyncConnection syncConnection = this.mEvernoteSession.getSyncConnection();
        try {
            syncConnection.getClient().emailNote(this.mEvernoteSession.getAuthenticationToken(), emailNoteRequest);
        } finally {
            syncConnection.release();
        }
    }

    @Override
    public LinkedNotebookRecord getLinkInfo(SharedNotebook sharedNotebook) throws AppFeedbackInfo, TException, ContentDecodeException, EdamNotFoundException {
        SyncConnection syncConnection = getSyncConnection();
        try {
            NoteStoreClient noteStore = syncConnection.getClient();
            // Looks up the notebook guid locally first; with no logged-in account or no local
            // mapping, it falls back to the server below.
            String notebookGuid = getLoggedInAccount() != null ? getLoggedInAccount().getLinkedProvider().getNotebookGuid(sharedNotebook.getGuid()) : null;
            LinkedNotebookRecord linkedNotebookRecord = new LinkedNotebookRecord(sharedNotebook);
            if (notebookGuid == null) {
                // The server lookup also stores the fetched shared-notebook record into the
                // result's sharedNotebook field. When a local guid was found, that field is left
                // as the constructor set it.
                notebookGuid = (linkedNotebookRecord.sharedNotebook = noteStore.getSharedNotebookByAuth(getAuthenticationToken())).getNotebookGuid();
            }
            // The notebook itself is always fetched from the server with this client's token.
            linkedNotebookRecord.notebook = noteStore.getNotebook(getAuthenticationToken(), notebookGuid);
            return linkedNotebookRecord;
        } finally {
            syncConnection.release();
        }
    }
}
