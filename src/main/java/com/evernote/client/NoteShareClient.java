/*
 * Lets callers work with notes shared into or out of one account: finding the note store that
 * holds a shared note, reading and saving public note URLs, sharing and unsharing, and pulling one
 * shared note into the local database. forAccount returns a per-account implementation while the
 * account is open, and otherwise a single shared stub whose overridden methods each log a warning
 * and return null, false or an empty list. The account implementation checks its in-memory maps
 * first, then local SQLite tables, and only then the remote note store, through a session and a
 * sync connection that it releases in a finally block. refreshSharedNote passes the result of
 * getSharedNoteInfo to syncSharedNoteInfo, which picks a session and hands the work to
 * syncSingleNote.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.room.types.note.DataKind;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.Contact;
import com.evernote.account.ItemRef;
import com.evernote.account.Note;
import com.evernote.account.Notebook;
import com.evernote.account.Notebook;
import com.evernote.account.Privilege;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.sharing2.NoteMetadataRequest;
import com.evernote.edam.sharing2.SharedNote;
import com.evernote.sharing2.SharedNoteTemplate;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.provider.NoteQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.render.DbSchedulers;
import com.evernote.notelock.NoteSyncManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.ServerUtils;
import app.db.repo.VelviTraDao;
import app.db.repo.VelviTraNoteRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NoteShareClient {
    /**
     * Protected so that both the stub and the account implementation log under the same tag.
     */
    protected static final TaggedLogger LOG = new TaggedLogger(NoteShareClient.class.getSimpleName(), null);

    /**
     * Stateless and shared by every closed account. None of its methods touch storage or the
     * network, so callers must cope with the null, false and empty results it returns.
     */
    private static final NoteShareClient NO_OP_CLIENT = new NoteShareClient() {
        @Override
        public String lookupSharedShardUrl(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getShardUrlFromStore(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public NoteLinkTarget getSharedNoteInfo(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getStoredNoteStoreUrl(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getPublicSharedNoteUrl(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public SharedNote getSharedNote(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        // Every exception counts as a non-permission error here, so callers never take the
        // revoked-access path through the stub.
        @Override
        public boolean isPermissionError(Exception e) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        // The empty list comes from Collections.emptyList(), so callers must not try to add to it.
        @NonNull
        @Override
        public List<ItemRef> shareNote(String guid, Set<Contact> contactSet, Privilege privilege) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public List<ItemRef> shareNoteWithThread(String guid, Set<Contact> recipients, Privilege privilege, long workChatThreadId) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @Override
        public void stopSharingNote(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public void syncSharedNoteInfo(NoteLinkTarget noteLinkTarget, boolean isWebCall) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public boolean syncSingleNote(String guid, BaseSession sess, boolean isLinkedNB, boolean isWebCall, boolean isDeletedByOwner) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean storePublicNoteUrl(Uri url) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean refreshSharedNote(String guid, boolean isDeletedByOwner) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public NoteMetadata fetchNoteMetadata(NoteMetadataRequest request) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }
    };

    /**
     * Each call while the account is open builds a fresh instance, so its caches last only as long
     * as the caller holds on to it, and two calls never share cached URLs.
     */
    public static NoteShareClient forAccount(@NonNull AbstractAccount account) {
        if (account.isOpen()) {
            return new AccountNoteShareClient(account);
        }

        return NO_OP_CLIENT;
    }


    /**
     * Nothing removes entries from the three maps, so a cached value, including a cached null,
     * stays until the instance is dropped.
     */
    private static final class AccountNoteShareClient extends NoteShareClient {
        private final AbstractAccount account;
        /**
         * One map serves lookupSharedShardUrl, getShardUrlFromStore and getStoredNoteStoreUrl
         * under the same guid key. Whichever method
         * fills a guid first decides what all of them return for it afterwards.
         */
        private final Map<String, String> shardUrlCache;
        /**
         * Public note URLs, used by getPublicSharedNoteUrl and storePublicNoteUrl.
         */
        private final Map<String, String> publicUrlCache;
        /**
         * Filled only by getSharedNoteInfo, with the first of its three lookups that finds a
         * target. Misses are not stored, so a guid with no matching row is queried again on every
         * call.
         */
        private final Map<String, NoteLinkTarget> sharedNoteCache;

        public AccountNoteShareClient(@NonNull AbstractAccount account) {
            this.account = account;
            shardUrlCache = new HashMap<>();
            publicUrlCache = new HashMap<>();
            sharedNoteCache = new HashMap<>();
        }

        /**
         * The reachability check runs first, so a device with no network fails at once with
         * NetworkUnreachableException instead of building a session.
         */
        private EvernoteSession getSession() throws Exception {
            if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new DeviceHelper.NetworkUnreachableException("network not reachable");
            }

            return EvernoteService.getSession2(Evernote.getAppContext(), account.getSessionInfo());
        }

        /**
         * Takes the read session from the note's permissions and resolves it to a session for the
         * note's type. Every caller treats a null result as no access and returns before touching
         * the network.
         */
        private BaseSession getSessionForNote(String guid) throws Exception {
            return NotePermissions.sessionForNoteType(
                    NotePermissions.getPermissions(account, guid).readSession, guid, account);
        }

        @Override
        public String lookupSharedShardUrl(String guid) throws Exception {
            // A hit returns whatever any of the three shard-URL methods stored for this guid, so
            // the co_space table is not read again.
            if (shardUrlCache.containsKey(guid)) {
                return shardUrlCache.get(guid);
            }

            // The join finds the shard of a space that contains the note and is owned by someone
            // other than the current user. Only the first row is used.
            SQLiteDatabase db = account.getDatabase().getReadableDatabase();
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[] { guid, String.valueOf(account.getUserId()) });
                if (cursor != null && cursor.moveToFirst()) {
                    String shardId = cursor.getString(0);
                    // For a shardId of s5 this gives the service URL followed by
                    // /shard/s5/notestore.
                    String url = ServerUtils.getServiceUrl() + "/shard/" + shardId + "/notestore";

                    shardUrlCache.put(guid, url);

                    return url;
                }
                else {
                    // A miss is not cached, so the next call runs the query again.
                    return null;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public String getShardUrlFromStore(String guid) throws Exception {
            if (shardUrlCache.containsKey(guid)) {
                return shardUrlCache.get(guid);
            }

            // blockingFirst blocks the calling thread until the repository emits, and yields "" if
            // it emits nothing. TextUtils.isEmpty covers both null and "".
            String spaceId = new VelviTraNoteRepository().getSpaceIdByNote(guid).blockingFirst("");
            if (!TextUtils.isEmpty(spaceId)) {
                // The space id takes the shard position in the URL, the same format
                // getVelviTraNoteStoreUrlBySpaceId builds.
                String url = ServerUtils.getServiceUrl() + "/shard/" + spaceId + "/notestore";
                shardUrlCache.put(guid, url);
                return url;
            }
            return null;
        }

        @Override
        public NoteLinkTarget getSharedNoteInfo(String guid) throws Exception {

            // This check runs before the cache, so a guid that is no longer marked as shared
            // returns null even when a target for it is still cached.
            if (!account.getHelperStore().isSharedNote(guid)) {
                return null;
            }

            if (sharedNoteCache.containsKey(guid)) {
                return sharedNoteCache.get(guid);
            }

            // Up to three lookups run in order, and the first hit is cached and returned:
            // message_attachments, then notes, then co_space.
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;

            try {
                // An attachment row already holds the shard, the store URL and the owning user id,
                // so no URL needs to be built.
                cursor = db.query("message_attachments",
                        new String[] { "shard_id", "note_store_url", "user_id" }, "guid=?", new String[] { guid },
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    final NoteLinkTarget target = new NoteLinkTarget(guid, // guid
                            cursor.getString(0), // shard
                            cursor.getString(1), // store
                            cursor.getInt(2)); // user

                    sharedNoteCache.put(guid, target);

                    return target;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Second lookup: a notes row whose note_restrictions is non-zero. Its stored
            // unjoined_nb_shard, written by syncSingleNote, supplies the shard.
            try {
                cursor = db.query("notes", new String[] { "unjoined_nb_shard" },
                        "guid=? AND note_restrictions <> ?",
                        new String[] { guid, Integer.toString(0) }, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    final NoteLinkTarget target;

                    // A null shard column falls through to the third lookup instead of returning.
                    if ((cursor.getString(0) != null)) {
                        // For a web service URL B and shard s7, the store URL is
                        // B/shard/s7/notestore. The user id is the current account's own.
                        target = new NoteLinkTarget(guid, // guid
                                cursor.getString(0), // shard
                                Uri.parse( // store
                                        account.getSessionInfo().getWebServiceUrl()).buildUpon()
                                        .appendPath("shard").appendPath(cursor.getString(0)).appendPath("notestore")
                                        .build().toString(),
                                account.getUserId()); // user

                        sharedNoteCache.put(guid, target);

                        return target;
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The same co_space query as lookupSharedShardUrl, but the URL is built from the
            // session's web service URL rather than ServerUtils.getServiceUrl().
            try {
                cursor = db.rawQuery("SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[] { guid, String.valueOf(account.getUserId()) });
                if (cursor != null && cursor.moveToFirst()) {
                    final NoteLinkTarget target = new NoteLinkTarget(guid, // guid
                            cursor.getString(0), // shard
                            Uri.parse( // store
                                    account.getSessionInfo().getWebServiceUrl()).buildUpon().appendPath("shard")
                                    .appendPath(cursor.getString(0)).appendPath("notestore").build().toString(),
                            account.getUserId()); // user

                    sharedNoteCache.put(guid, target);

                    return target;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // No lookup matched, and the null is not cached.
            return null;
        }

        @Override
        public String getStoredNoteStoreUrl(String guid) throws Exception {
            // This cache is shared with lookupSharedShardUrl and getShardUrlFromStore, so an
            // earlier call to either of them decides the answer.
            if (shardUrlCache.containsKey(guid)) {
                return shardUrlCache.get(guid);
            }

            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;

            try {
                // Reads only the stored note_store_url. If the row exists but that column is null,
                // the null is cached, and later calls to all three shard-URL methods return it
                // without querying.
                cursor = db.query("message_attachments", new String[] { "note_store_url" },
                        "guid=?", new String[] { guid }, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    String url = cursor.getString(0);

                    shardUrlCache.put(guid, url);

                    return url;
                }
                else {
                    return null;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            // Whatever getPublicSharedNoteUrl yields, null included, is handed to
            // PublicNoteUrl.fromString.
            return PublicNoteUrl.fromString(getPublicSharedNoteUrl(guid));
        }

        @Override
        public String getPublicSharedNoteUrl(String guid) throws Exception {
            // Only URLs found in the table or saved by storePublicNoteUrl are stored here. A miss
            // queries the database again.
            if (publicUrlCache.containsKey(guid)) {
                return publicUrlCache.get(guid);
            }

            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;
            String publicSharedNoteUrl = null;

            try {
                // Looks up the attribute row under the PUBLIC_SHARED_NOTE key, the same key
                // storePublicNoteUrl inserts.
                cursor = db.query("note_attribs_map_data", new String[] { "value" },
                        "guid=? AND key=?", new String[] { guid, "PUBLIC_SHARED_NOTE" }, null,
                        null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    publicSharedNoteUrl = cursor.getString(0);
                    publicUrlCache.put(guid, publicSharedNoteUrl);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return publicSharedNoteUrl;
        }

        @Override
        public SharedNote getSharedNote(String guid) throws Exception {
            // A null session means the account cannot read the note, so null is returned without a
            // remote call.
            BaseSession s = getSessionForNote(guid);
            if (s == null) {
                return null;
            }

            SyncConnection conn = null;

            try {
                // The connection is released in the finally block even when the remote call
                // throws.
                conn = s.getSyncConnection();

                return conn.getClient().getSharedNote(s.getAuthenticationToken(), guid);
            }
            finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public boolean isPermissionError(Exception e) {
            // A permission-denied error counts only when the parameter it names is
            // authenticationToken. Other denied parameters fall through.
            if (e instanceof AppFeedbackInfo) {
                if ((((AppFeedbackInfo) e).getErrorCode() == EdamErrorCode.PERMISSION_DENIED && "authenticationToken".equals(((AppFeedbackInfo) e).getParameter()))) {
                    return true;
                }
            }

            // A not-found error counts only for the Note.guid identifier. syncSharedNoteInfo uses
            // this answer to set accessDenied, and syncSingleNote uses it to decide on expunging
            // the note.
            if (e instanceof EdamNotFoundException) {
                final String identifier = ((EdamNotFoundException) e).getIdentifier();
                if ("Note.guid".equals(identifier)) {
                    return true;
                }
            }

            return false;
        }

        @NonNull
        @Override
        public List<ItemRef> shareNote(String guid, Set<Contact> contactSet, Privilege privilege) throws Exception {
            // -1 is at or below zero, so the contact path in shareNoteWithThread is taken.
            return shareNoteWithThread(guid, contactSet, privilege, -1);
        }

        @NonNull
        @Override
        public List<ItemRef> shareNoteWithThread(String guid, Set<Contact> contactSet, Privilege privilege, long threadId) throws Exception {
            // The template gets either a recipient contact list or a thread id, never both.
            SharedNoteTemplate template = new SharedNoteTemplate();
            template.setNoteGuid(guid);
            template.setPrivilege(privilege);

            // Any thread id of zero or below selects the contact path.
            if (threadId <= 0) {
                final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

                Cursor cursor = null;

                List<Contact> recipients = new ArrayList<Contact>(contactSet.size());

                // Each contact is checked against its existing share. If the stored privilege
                // already meets the requested one, the contact is dropped. For example, a stored 3
                // against a requested 2 drops the contact, while a stored 1 against a requested 2
                // keeps it.
                for (Contact c : contactSet) {
                    //check if this is an update to an existing share
                    String sql = SQLiteQueryBuilder
                            .buildQueryString(
                                    false,
                                    "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                                    new String[] { "privilege" },
                                    "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?",
                                    null, null, null, null);

                    boolean continueSharing = false;
                    // Resetting the cursor makes the finally block close only the cursor opened
                    // for this contact.
                    cursor = null;
                    try {
                        cursor = db.rawQuery(
                                sql,
                                new String[] { guid, String.valueOf(c.getType().getValue()), c.getId() });

                        if (cursor != null && cursor.moveToFirst()) {
                            int p = cursor.getInt(0);
                            if (p >= privilege.getValue()) {
                                continueSharing = true;
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failed query keeps the contact, so the share is sent anyway rather
                        // than skipped.
                        LOG.error("error querying share note privilege", e);
                        continueSharing = false;
                    }
                    finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (!continueSharing) {
                        recipients.add(c);
                    }
                }

                // When every contact already holds an equal or higher privilege, no server call is
                // made and the empty list is returned.
                if (recipients.isEmpty()) {
                    //no recipients left
                    return Collections.emptyList();
                }

                template.setRecipientContacts(recipients);
            }
            else {
                template.setRecipientThreadId(threadId);
            }

            // Resolves the session the same way getSessionForNote does.
            BaseSession s = NotePermissions.sessionForNoteType(
                    NotePermissions.getPermissions(account, guid).readSession, guid, account);

            if (s == null) {
                // No permission gives the same empty result as having no recipients left, so
                // callers cannot tell the two apart by the return value.
                LOG.error("Current user does not have permissions to share this note.", null);
                return Collections.emptyList();
            }

            SyncConnection conn = null;
            try {
                conn = s.getSyncConnection();

                final List<ItemRef> itemRefs = conn.getClient().shareNote(s.getAuthenticationToken(), template);

                final Context context = Evernote.getAppContext();

                // A one-time preference records where the share started. It is removed right away
                // so a later share does not reuse it.
                String actionSource = ClientUtils.getDefaultPreference(context, "action.tracker.share.note.workchat");
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove("action.tracker.share.note.workchat").apply();

                // bottom-sheet-share-workchat maps to share_workChat_more and
                // overflow-share-workchat to share_workChat_overflow. Any other value, including a
                // missing one, keeps share_workChat_actionbar.
                String actionMessage = "share_workChat_actionbar";

                if ("bottom-sheet-share-workchat".equals(actionSource)) {
                    actionMessage = "share_workChat_more";
                } else if ("overflow-share-workchat".equals(actionSource)) {
                    actionMessage = "share_workChat_overflow";
                }

                // Tracking runs only after shareNote returns without throwing, on both the contact
                // path and the thread path.
                EventTracker2.track("note", "note_share", actionMessage, 0L);

                return itemRefs;
            }
            finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public void stopSharingNote(String guid) throws Exception {
            // With no session, the method returns quietly and the local shared-note record is left
            // as it is.
            BaseSession s = getSessionForNote(guid);
            if (s == null) {
                return;
            }

            SyncConnection conn = null;
            try {
                conn = s.getSyncConnection();

                conn.getClient().stopSharingNote(s.getAuthenticationToken(), guid);

                // The local record is removed only after the remote call returns, so a remote
                // failure leaves it in place.
                account.getHelperStore().removeSharedNote(guid);
            }
            finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }

        @Override
        public void syncSharedNoteInfo(NoteLinkTarget target, boolean wasRejected) throws Exception {
            // With no note store URL there is nothing to pick a session for, so nothing happens.
            if (TextUtils.isEmpty(target.url)) {
                return;
            }

            // accessDenied turns true only when the business-session attempt throws a permission
            // error. It is then passed on as updateRestrictions, which allows the fallback sync to
            // expunge the note.
            boolean accessDenied = false;
            boolean tryDifferentService = true;

            // Outside the try, so a NetworkUnreachableException goes straight to the caller.
            EvernoteSession session = getSession();

            try {
                // The business session is used only when no business SSO is needed and the target
                // URL equals its note store URL. If syncSingleNote throws there,
                // tryDifferentService stays true and the single-session path below runs.
                if (!session.needsBusinessSSO()) {
                    BaseSession s = session.getBusinessSession(Evernote.getAppContext());
                    if (s != null && target.url != null && target.url.equals(s.getNoteStoreUrl())) {
                        s = session.getBusinessSession(Evernote.getAppContext());
                        // The second argument of this method is passed as syncSingleNote's
                        // isWebCall. isLinkedNB and updateRestrictions are both false here.
                        syncSingleNote(target.noteGuid, s, false, wasRejected, false);
                        tryDifferentService = false;
                    }
                }
            } catch (Exception e) {
                LOG.warn("Couldn't get note from business session", e);
                accessDenied = isPermissionError(e);
            }

            if (tryDifferentService) {
                // Builds a session bound to the target's store URL and note guid.
                BaseSession s = session.getSingleSession(target.url, target.noteGuid);

                syncSingleNote(target.noteGuid, s, false, wasRejected, accessDenied);
            }
        }

        @Override
        public boolean syncSingleNote(String guid, BaseSession sess, boolean isLinkedNB, boolean isWebCall, boolean updateRestrictions) throws Exception {

            // Checked before any local query, so no database work happens while offline.
            if(DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new DeviceHelper.NetworkUnreachableException("network not reachable");
            }

            // The local update sequence number of the note. With no local row it is 0, so any
            // remote note with a higher number counts as newer.
            int clientUsn = (Integer) ((NoteQueries.UriQuery)
                    NoteQueries.newUriQuery(NoteProviderUris.Notes.withPath(guid)).projection("usn"))
                    .query(account)
                    .convert(CursorConverter.INTEGER_CONVERTER).orElse(0);

            // The locally stored restriction integer, 0 when missing, turned into a Notebook for
            // comparison with the remote side.
            Notebook cRestrictions = DbSchedulers.toNoteRestrictions((Integer) ((NoteQueries.UriQuery)
                    NoteQueries.newUriQuery(NoteProviderUris.Notes.withPath(guid)).projection("note_restrictions"))
                    .query(account)
                    .convert(CursorConverter.INTEGER_CONVERTER)
                    .orElse(0));

            SyncConnection syncConnection = null;

            try {
                syncConnection = sess.getSyncConnection();
                // The full note is downloaded before the restrictions are worked out, because the
                // note's own restrictions and notebook guid drive that step.
                Note remoteNote = NoteSyncManager.getInstance().downloadNoteFromConnection(guid, sess, syncConnection);
                String unjoinedNbShard = null;
                Notebook remoteRestrictions;

                // calculate remote restrictions (from notebook/space & from note)
                // ---------------------------------------------------------------
                if (!account.getHelperStore().isBusinessNote(guid)) {
                    // For non-business notes, restrictions come from the first source that
                    // applies: the note itself, the stored co-space value, read-only defaults for
                    // linked notebooks, or the notebook fetched from the server. Business notes
                    // keep the local value unchanged.
                    if (remoteNote.isSetRestrictions()) {
                        remoteRestrictions = remoteNote.getRestrictions();
                    } else if (account.getHelperStore().getNoteListType(guid) == NoteListHelper.NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                        // co-space notes fall back to the locally stored restrictions
                        remoteRestrictions = (cRestrictions == null) ? new Notebook() : cRestrictions;
                    } else if (isLinkedNB) {
                        // a note without restrictions in a linked notebook is treated as read-only
                        remoteRestrictions = new Notebook();
                        remoteRestrictions.setNoEmail(true);
                        remoteRestrictions.setNoShare(true);
                        remoteRestrictions.setNoSharePublicly(true);
                        remoteRestrictions.setNoUpdateContent(true);
                        remoteRestrictions.setNoUpdateTitle(true);
                    } else {
                        // The notebook is fetched over the same connection. noShareNotes sets both
                        // noShare and noSharePublicly, and noUpdateNotes sets both noUpdateContent
                        // and noUpdateTitle.
                        final Notebook notebookRestrictions =
                                sess.getNotebook(syncConnection, remoteNote.getNotebookGuid()).getRestrictions();

                        //map to output type
                        Notebook r = new Notebook();
                        r.setNoEmail(notebookRestrictions.isNoEmailNotes());
                        r.setNoShare(notebookRestrictions.isNoShareNotes());
                        r.setNoSharePublicly(notebookRestrictions.isNoShareNotes());
                        r.setNoUpdateContent(notebookRestrictions.isNoUpdateNotes());
                        r.setNoUpdateTitle(notebookRestrictions.isNoUpdateNotes());
                        remoteRestrictions = r;

                        // The last path segment of the shard base, for example s9 from a base
                        // ending in /shard/s9. Only this branch sets it.
                        unjoinedNbShard = Uri.parse(sess.getShardBase()).getLastPathSegment();
                    }
                } else {
                    // business notes get the cRestrictions we extracted from db
                    remoteRestrictions = cRestrictions;
                }

                // check if the note or the auth level have changed
                if (remoteNote.getUpdateSequenceNum() <= clientUsn && remoteRestrictions.equals(cRestrictions)) {
                    // The note is up to date when the remote number is at or below the local one
                    // and the restrictions are equal. For example, a local 40 and a remote 40 with
                    // the same restrictions returns here without writing, while a remote 41 goes
                    // on to the write.
                    LOG.debug("Note is up-to-date", null);
                    return true;
                }

                // here either we have a new usn in note or the restrictions changed
                remoteNote.setRestrictions(remoteRestrictions);
                // The note is written with its restrictions replaced by the value worked out
                // above.
                ArrayList<Note> toUpdate = new ArrayList<Note>();
                toUpdate.add(remoteNote);
                NoteSyncWriter.updateNotes(account, toUpdate, sess, syncConnection);

                if (unjoinedNbShard != null) {
                    // Stores the shard on the notes row so that the second lookup in
                    // getSharedNoteInfo can rebuild the store URL later.
                    ContentValues values = new ContentValues(1);
                    values.put("unjoined_nb_shard", unjoinedNbShard);

                    Uri target = Uri.withAppendedPath(NoteProviderUris.Notes.notes, guid);
                    account.getSyncStateProvider().update(target, values, null, null);
                }

                // Cached HTML, and for web calls also the ENML, are cleared only when isNoteDirty
                // reports no pending local changes.
                if (!account.getHelperStore().isNoteDirty(guid, false)) {
                    // the note is not dirty, so the last argument is "false"
                    ProviderUtils.clearHtml(account, guid, false);

                    if (isWebCall) {
                        LOG.debug("clearing enml:" + guid, null);
                        try {
                            // Editing stays locked while the ENML is cleared, and the finally
                            // block unlocks it even if clearing throws. The linked note provider
                            // then syncs the note.
                            EditingSessionManager.getInstance().lockEditing(guid);

                            // the note is not dirty, so the last argument is "false"
                            ProviderUtils.clearEnml(account, guid, false);
                        } finally {
                            EditingSessionManager.getInstance().unlockEditing(guid);
                        }

                        account.getLinkedNoteProvider().syncNote(guid, false);
                    }
                }
            } catch (Exception e) {
                // The error is logged by exception type before the revoke check, and the exception
                // is always rethrown afterwards.
                if (e instanceof AppFeedbackInfo) {
                    LOG.error("EDAMUserException while fetching single note share ErrorCode: "
                            + ((AppFeedbackInfo) e).getErrorCode() + "  param: "
                            + ((AppFeedbackInfo) e).getParameter(), e);
                } else if (e instanceof ContentDecodeException) {
                    LOG.error("EDAMSystemException while fetching single note share ErrorCode: "
                            + ((ContentDecodeException) e).getErrorCode() + "  message: "
                            + ((ContentDecodeException) e).getMessage(), e);
                } else {
                    LOG.error("exception while fetching single note share", e);
                }

                // access to the note was revoked: expunge it unless it belongs to a co-space
                if (updateRestrictions && isPermissionError(e)) {
                    // blockingFirst returns FALSE if the repository emits nothing. The note is
                    // expunged only when updateRestrictions is true, the error is a permission
                    // error and the repository does not hold the note.
                    boolean isHCNote = new VelviTraNoteRepository().hasNote(guid).blockingFirst(Boolean.FALSE);
                    if (!isHCNote) {
                        LOG.error("note was revoked, expunge note", null);
                        account.getHelperStore().expungeRevokedNote(guid);
                    }
                }

                // re-throw
                throw e;
            } finally {
                // Released on success, on the early up-to-date return and on exceptions alike.
                if (syncConnection != null) {
                    syncConnection.release();
                }
            }
            // Returns true whenever the note was written or found up to date. Failures throw
            // instead of returning false.
            return true;
        }

        @Override
        public boolean storePublicNoteUrl(Uri uri) throws Exception {
            // An invalid URI returns false before any session or network work.
            if (!PublicNoteUrl.isValidUri(uri)) {
                return false;
            }

            // Throws NetworkUnreachableException when offline, before any local change.
            EvernoteSession session = getSession();

            PublicNoteUrl url = PublicNoteUrl.fromUri(uri);
            BaseSession publicSess = session.getSingleSessionForPublicNote(url);

            String guid = url.getGuid();
            // isLinkedNB true gives a public note without its own restrictions the read-only
            // defaults. updateRestrictions true lets a permission error expunge it.
            syncSingleNote(guid, publicSess, true, false, true);

            // The attribute row is inserted only when no URL is known yet, so storing the same
            // note again adds no duplicate row.
            String knownUrl = getPublicSharedNoteUrl(guid);
            if (TextUtils.isEmpty(knownUrl)) {
                String urlString = uri.toString();
                ContentValues contentValues = new ContentValues();
                contentValues.put("guid", guid);
                contentValues.put("key", "PUBLIC_SHARED_NOTE");
                contentValues.put("value", urlString);
                contentValues.put("map_type", DataKind.PUBLIC_NOTE_URI.getValue());

                account.getSyncStateProvider().insert(NoteProviderUris.NoteAttrData.noteAttrData, contentValues);
                // Caching the new URL lets getPublicSharedNoteUrl answer without the database.
                publicUrlCache.put(guid, urlString);
            }

            return true;
        }

        @Override
        public boolean refreshSharedNote(String guid, boolean isDeletedByOwner) throws Exception {
            // Returns false when getSharedNoteInfo finds nothing, including notes not marked as
            // shared. Otherwise the flag is forwarded as syncSharedNoteInfo's second argument.
            NoteLinkTarget sharedNoteInfo = getSharedNoteInfo(guid);

            if (sharedNoteInfo != null) {
                syncSharedNoteInfo(sharedNoteInfo, isDeletedByOwner);
                return true;
            }

            return false;
        }

        @Override
        public NoteMetadata fetchNoteMetadata(NoteMetadataRequest request) throws Exception {
            // The request's note guid picks the session. With no access, null is returned without
            // a remote call.
            BaseSession s = getSessionForNote(request.getNoteGuid());
            if (s == null) {
                return null;
            }

            SyncConnection conn = null;
            try {
                conn = s.getSyncConnection();

                return conn.getClient().getNoteMetadata(s.getAuthenticationToken(), request);
            }
            finally {
                if (conn != null) {
                    conn.release();
                }
            }
        }
    }


    /**
     * Resolves the store URL from the local co-space tables. The account implementation returns
     * null when no space owned by another user holds the note.
     */
    public abstract String lookupSharedShardUrl(String guid) throws Exception;

    /**
     * Resolves the store URL from the space id that the repository returns for the note.
     */
    public abstract String getShardUrlFromStore(String guid) throws Exception;

    /**
     * The account implementation returns null for notes not marked as shared, or when none of its
     * three lookups matches.
     */
    public abstract NoteLinkTarget getSharedNoteInfo(String guid) throws Exception;

    public abstract String getStoredNoteStoreUrl(String guid) throws Exception;

    /** The note store URL of a co-space, by its space id (the id stands in the URL's shard position). */
    public String getVelviTraNoteStoreUrlBySpaceId(String spaceId) {
        // Null or empty ids give null. An id of s5 gives the service URL followed by
        // /shard/s5/notestore.
        return TextUtils.isEmpty(spaceId) ? null : ServerUtils.getServiceUrl() + "/shard/" + spaceId + "/notestore";
    }

    public abstract PublicNoteUrl getPublicNoteUrl(String guid) throws Exception;

    public abstract String getPublicSharedNoteUrl(String guid) throws Exception;

    public abstract SharedNote getSharedNote(String guid) throws Exception;

    /**
     * The account implementation answers true only for a denied authentication token or a
     * Note.guid not-found error.
     */
    public abstract boolean isPermissionError(Exception e);

    @NonNull
    public abstract List<ItemRef> shareNote(String guid, Set<Contact> contactSet, Privilege privilege) throws Exception;

    @NonNull
    public abstract List<ItemRef> shareNoteWithThread(String guid, Set<Contact> contactSet, Privilege privilege, long workChatThreadId) throws Exception;

    public abstract void stopSharingNote(String guid) throws Exception;

    public abstract void syncSharedNoteInfo(NoteLinkTarget noteLinkTarget, boolean isWebCall) throws Exception;

    /** Downloads the single shared note that the link points at (see syncSharedNoteInfo). */
    public void downloadSharedNote(NoteLinkTarget noteLinkTarget, boolean isWebCall) throws Exception {
        // Not overridden, so both implementations go through syncSharedNoteInfo, and the stub just
        // logs its warning.
        syncSharedNoteInfo(noteLinkTarget, isWebCall);
    }

    /**
     * Returns true once the note is written or found up to date, and throws on failure.
     */
    public abstract boolean syncSingleNote(String guid, BaseSession sess, boolean isLinkedNB, boolean isWebCall, boolean updateRestrictions) throws Exception;

    public abstract boolean storePublicNoteUrl(Uri url) throws Exception;

    /**
     * True only when shared-note info was found and the sync was started without throwing.
     */
    public abstract boolean refreshSharedNote(String guid, boolean isDeletedByOwner) throws Exception;

    public abstract NoteMetadata fetchNoteMetadata(NoteMetadataRequest request) throws Exception;


}
