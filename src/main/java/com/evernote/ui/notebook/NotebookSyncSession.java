/*
 * Wraps the remote calls for one notebook behind one session and one sync connection. The
 * constructor resolves the account session and, for a linked notebook, swaps in the linked
 * notebook's session and the remote notebook guid, keeping the guid passed in as ownGuid. Remote
 * methods then pass that session's authentication token and the resolved notebookGuid to the
 * connection's client, while local lookups go through the account's linked and messaging
 * providers. cancelSync releases the connection.
 */
package com.evernote.ui.notebook;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.sharing2.ChatEventListener;
import com.evernote.sharing2.MemberShareRelationship;
import com.evernote.sharing2.NotebookShareTemplate;
import com.evernote.api.share.NotebookSyncState;
import com.evernote.api.share.RecipientInfo;
import com.evernote.sharing2.SearchHint;
import com.evernote.api.share.SharedNotebookSpec;
import com.evernote.account.ContactType;
import com.evernote.account.ItemMeta;
import com.evernote.account.UserIdentity;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.messaging.MessageThreadInfoSource.UserIdentifier;
import com.evernote.provider.NoteQueries;
import com.evernote.sync.query.CursorConverter;

import app.text.TextHelpers;

public class NotebookSyncSession {
    static {
        String Tag = "tag";
        String simpleName = NotebookSyncSession.class.getSimpleName();
        TextHelpers.createWithTag(simpleName, Tag, simpleName, null);
    }

    private final AbstractAccount account;
    private Context context;

    enum NameValidity {
        OK,
        TOO_LONG,
        EMPTY
    }

    /**
     * Starts as the account session and, for linked notebooks, becomes the linked notebook's
     * session; every token sent comes from it.
     */
    private BaseSession session;
    private SyncConnection syncConnection;
    /**
     * Set only for linked notebooks, to the guid passed in; it stays null otherwise and is read by
     * isOwnNotebookLocal.
     */
    private String ownGuid = null;
    /**
     * After construction this is the remote notebook's guid for linked notebooks, else the guid
     * passed in.
     */
    private String notebookGuid = null;
    private boolean linked = false;

    /**
     * Empty or null gives EMPTY, more than 200 characters gives TOO_LONG; 200 characters is OK and
     * 201 is not.
     */
    public static NameValidity validateNotebookName(String name) {
        if (TextUtils.isEmpty(name) || name == null) {
            return NameValidity.EMPTY;
        }
        if (name.length() > 200) {
            return NameValidity.TOO_LONG;
        }
        return NameValidity.OK;
    }

    public NotebookSyncSession(Context context, AbstractAccount account, String notebookGuid, boolean linked) throws Exception {
        this(context, account, notebookGuid, linked, null);
    }

    public NotebookSyncSession(Context context, AbstractAccount account, String notebookGuid, boolean linked, LinkedNotebookRecord record) throws Exception {
        this.session = null;
        this.syncConnection = null;
        this.notebookGuid = notebookGuid;
        this.account = account;
        this.linked = linked;
        this.context = context;
        // The account session is cast to EvernoteSession, which the linked branch needs for
        // linkSharedNotebook and getLinkedNotebookSession.
        EvernoteSession accountSession = (EvernoteSession) (this.session = EvernoteService.getSession(this.context, account.getSessionInfo()));
        if (this.linked) {
            this.ownGuid = this.notebookGuid;
            // Without a record, the link info is read from the local linked provider; with one,
            // its linkedNotebook is first linked through the account session and the returned
            // value is written back onto the caller's record.
            if (record == null) {
                record = this.account.getLinkedProvider().getLinkedNotebookLinkInfo(this.notebookGuid);
            } else {
                record.linkedNotebook = accountSession.linkSharedNotebook(record.linkedNotebook);
            }
            this.session = ((EvernoteSession) this.session).getLinkedNotebookSession(this.context, record.linkedNotebook);
            // The remote guid comes from the link, so later calls target the shared notebook while
            // ownGuid keeps the local guid.
            this.notebookGuid = record.linkedNotebook.getNotebookGuid();
        }
        // The connection comes from whichever session was chosen above, so linked calls run
        // against the linked session.
        syncConnection = this.session.getSyncConnection();
    }

    @WorkerThread
    public void cancelSync() {
        if (syncConnection != null) {
            syncConnection.release();
        }
    }

    public NotebookSyncState fetchSyncState(NotebookShareTemplate notebookShareTemplate) throws Exception {
        return syncConnection.getClient().fetchSyncState(this.session.getAuthenticationToken(), notebookShareTemplate);
    }

    /** The share calls of this notebook, made with this session's token and connection. */
    public NotebookShareClient getClient() throws Exception {
        return new NotebookShareClient(syncConnection.getClient(), this.session.getAuthenticationToken(), this.notebookGuid);
    }

    /**
     * Counts locally through the linked provider, using the resolved guid and the linked flag.
     */
    public int getNotebookNoteCount() {
        return this.account.getLinkedProvider().countNotesInNotebook(this.notebookGuid, this.linked, true);
    }

    public ItemMeta getNotebook() throws Exception {
        return syncConnection.getClient().getNotebook(this.session.getAuthenticationToken(), this.notebookGuid);
    }

    public SearchHint getNotebookSharingSettings() throws Exception {
        return syncConnection.getClient().getNotebookSharingSettings(this.session.getAuthenticationToken(), this.notebookGuid);
    }

    /**
     * The identity type's ordinal picks the lookup: 0 uses the long identifier as an EVERNOTE
     * contact, 1 the string identifier as an EMAIL contact, and 2 reads contact id and type from
     * the first identities row with that long id. Any other ordinal yields no identifier, and the
     * method returns null without asking the messaging provider.
     */
    public String getRecipientName(RecipientInfo recipientInfo) {
        UserIdentifier userIdentifier;
        UserIdentity recipientUserIdentity = recipientInfo.getRecipientUserIdentity();
        switch (recipientUserIdentity.getType().ordinal()) {
            case 0:
                userIdentifier = new UserIdentifier(String.valueOf(recipientUserIdentity.getLongIdentifier()), ContactType.EVERNOTE);
                break;
            case 1:
                userIdentifier = new UserIdentifier(recipientUserIdentity.getStringIdentifier(), ContactType.EMAIL);
                break;
            case 2:
                userIdentifier = NoteQueries.fromTable("identities")
                        .select("contact_id", "contact_type")
                        .whereEquals("identity_id", String.valueOf(recipientUserIdentity.getLongIdentifier()))
                        .execute(this.account)
                        .convert(new ProtocolFactory(this))
                        .first();
                break;
            default:
                userIdentifier = null;
                break;
        }
        return userIdentifier == null ? null : this.account.getMessagingProvider().getUserNameFromSpec(userIdentifier);
    }

    public String getRecipientUserName(MemberShareRelationship memberShareRelationship) {
        return this.account.getMessagingProvider().getUserName(memberShareRelationship.getRecipientUserId());
    }

    public boolean hasLocalNotebook() {
        return this.account.getLinkedProvider().hasNotebookEntry(this.notebookGuid, this.linked);
    }

    public boolean isLinked() {
        return this.linked;
    }

    /**
     * Looks ownGuid up as a linked entry; for a session that is not linked ownGuid is null.
     */
    public boolean isOwnNotebookLocal() {
        return this.account.getLinkedProvider().hasNotebookEntry(this.ownGuid, true);
    }

    public ChatEventListener createSharedNotebook(SharedNotebookSpec sharedNotebookSpec) throws Exception {
        // The spec's notebook guid is overwritten with this session's resolved guid before
        // sending, so the caller need not set it.
        sharedNotebookSpec.setNotebookGuid(this.notebookGuid);
        return syncConnection.getClient().manageNotebookShares(this.session.getAuthenticationToken(), sharedNotebookSpec);
    }

    public void setNotebookRestricted(boolean restricted) throws Exception {
        syncConnection.getClient().setNotebookRestricted(this.session.getAuthenticationToken(), this.notebookGuid, restricted);
    }

    public int updateBusinessNotebook(ItemMeta itemMeta) throws Exception {
        return syncConnection.getClient().updateNotebook(this.session.getAuthenticationToken(), itemMeta);
    }

    /** Reads a stored identity row (contact id, contact type) into the user it names. */
    static final class ProtocolFactory implements CursorConverter<UserIdentifier> {
        final NotebookSyncSession session;

        ProtocolFactory(NotebookSyncSession session) {
            this.session = session;
        }

        @Override
        public UserIdentifier convert(@NonNull Cursor cursor) {
            return new UserIdentifier(cursor.getString(0), ContactType.findByValue(cursor.getInt(1)));
        }
    }
}
