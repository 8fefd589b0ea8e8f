package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteEmailRequest;
import com.evernote.account.Note;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.thrift.TException;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.List;

/**
 * Session for notes in linked notebooks that relies on an {@link EvernoteSession} for authentication.
 */
public class NoteSharingSession extends BaseSession {

    protected static final TaggedLogger LOGGER;

    static {
        // Tags log lines with the LinkedNotebookClient name, not this class's.
        String simpleName = LinkedNotebookClient.class.getSimpleName();
        LOGGER = new TaggedLogger(simpleName, null);
    }

    protected Context mContext;

    protected EvernoteSession mEvernoteSession;

    /**
     * Creates a new open session with the given information.
     *
     * @param context Context stored by this session
     * @param noteStoreUrl The URL for the NoteStore
     * @param session An {@link EvernoteSession} that provides authentication for this session
     */
    public NoteSharingSession(Context context, String noteStoreUrl,
            EvernoteSession session) throws TException, ClientVersionGate.UnsupportedVersionException, AppFeedbackInfo, ContentDecodeException, EdamNotFoundException {
        this(context, noteStoreUrl, session, session.getAuthenticationToken());
    }

    /**
     * Creates a new open session with the given information.
     *
     * @param context Context stored by this session
     * @param noteStoreUrl The URL for the NoteStore
     * @param session An {@link EvernoteSession} that provides authentication for this session
     * @param notestoreAuthenticationToken Token used for the NoteStore
     */
    public NoteSharingSession(Context context, String noteStoreUrl,
            EvernoteSession session, String notestoreAuthenticationToken) throws TException, ClientVersionGate.UnsupportedVersionException, AppFeedbackInfo, ContentDecodeException, EdamNotFoundException {
        // Reuses the parent session's user, utility url and service urls; only the note store url
        // and token are specific to this session.
        super(session.getServiceUrl(), session.getUserStoreUrl());
        mEvernoteSession = session;
        mNoteStoreUrl = noteStoreUrl;
        // Expects "notestore" in the url; without it indexOf gives -1 and substring throws.
        mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));
        mUser = session.getUser();

        mAuthToken = notestoreAuthenticationToken;

        mUtilityUrl = session.mUtilityUrl;
        updateUtilityUrl();

        mContext = context;
    }

    /**
     * The note is looked up by guid in the local provider; if there is no account, no row or the
     * query fails, the request is still sent with a null note. The email is sent with the parent
     * session's token, not the note store token.
     */
    @Override
    public void emailNote(String fileGuid, List<String> to, List<String> cc, String subject,
            String message) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {

        AbstractAccount account = getLoggedInAccount();
        Note note = null;
        if (account != null) {
            Cursor cursor = null;
            try {
                cursor = account.getProvider().query(NoteProviderUris.Notes.notes, null, "guid=?", new String[]{fileGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    note = SyncService.createNoteFromCursor(account, cursor, true);
                } else {
                    LOGGER.error("linked note not found: " + fileGuid, null);
                }
            } catch (Exception ex) {
                LOGGER.error("Unable to load linked note: " + fileGuid, ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        NoteEmailRequest request = new NoteEmailRequest();
        request.setNote(note);
        request.setToAddresses(to);
        request.setCcAddresses(cc);
        request.setSubject(subject);
        request.setMessage(message);

        SyncConnection conn = null;
        try {
            conn = mEvernoteSession.getSyncConnection();
            conn.getNoteStoreClient().emailNote(mEvernoteSession.getAuthenticationToken(), request);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    @Nullable
    @Override
    protected AbstractAccount getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    /**
     * Does nothing; this session does not reauthenticate.
     */
    @Override
    public void refreshAuthentication() throws AppFeedbackInfo, ContentDecodeException, TException, EdamNotFoundException {
    }


    @Override
    public boolean needReauthentication() {
        // this session never reauthenticates
        return false;
    }
}
