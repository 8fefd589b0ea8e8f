/*
 * Reads and writes one account's local message database through raw SQL: threads and their
 * participants, messages and thread changes, the notes and notebooks messages carry, and messages
 * queued for sending. Every query gets the writable database from db() and closes its cursor with
 * try-with-resources; most methods log a failure and return an empty list, null, -1 or false
 * instead of throwing. Attachment filling looks a guid up among linked notebooks and falls back to
 * the account's own server details. Sending a first message goes through createThreadWithMessage,
 * which writes a queued thread and its contacts and then hands off to addMessageToThread. Opening
 * content builds an intent and posts it to a handler, so the fragment starts it on that handler's
 * thread.
 */
package com.evernote.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.android.room.types.contact.RecordKind;
import com.evernote.client.AbstractAccount;
import com.evernote.client.PendingMessage;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.message.AttachmentType;
import com.evernote.message.ChangeType;
import com.evernote.message.Message;
import com.evernote.message.MessageAttachment;
import com.evernote.message.MessageThread;
import com.evernote.message.MessageThreadChange;
import com.evernote.model.account.Identity;
import com.evernote.model.messages.ThreadState;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * An account's queries over its message store: threads, their participants and the notes and
 * notebooks that messages carry, and the texts shown for them.
 */
public class MessageUtil {

    /**
     * Shared by all instances; every catch block in this class reports here, with the method's
     * name as the message.
     */
    static final TaggedLogger LOG = TaggedLogger.forClass(MessageUtil.class);

    /**
     * Source of the database for every query, and of the user id and server details used by
     * fillFromAccount, findThread and getSharedWithMeItems.
     */
    private final AbstractAccount account;

    protected MessageUtil(AbstractAccount account) {
        this.account = account;
    }

    /**
     * Returns a new instance on each call; an instance holds nothing but the account, so two
     * instances for one account behave alike.
     */
    public static MessageUtil forAccount(@NonNull AbstractAccount account) {
        return new MessageUtil(account);
    }

    /**
     * A note or notebook that a message carries. Two infos are equal when they belong to the same
     * message; the other fields are filled in later.
     */
    public static class AttachmentInfo {
        public long messageId;
        /**
         * getAttachments sets only messageId; the other fields stay at their defaults (0, false,
         * null) until a caller fills them.
         */
        public int type;
        public String noteGuid;
        public boolean linked;
        public String title;
        public String notebookGuid;
        public String notebookName;
        public String linkedGuid;

        public AttachmentInfo(long messageId) {
            this.messageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            // Only messageId is compared, so a HashSet keeps one info per message even when their
            // titles or guids differ; this agrees with hashCode.
            return o instanceof AttachmentInfo && ((AttachmentInfo) o).messageId == messageId;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by xor-ing its halves, as Long.hashCode does: id 5
            // gives 5, id 2^32 gives 1.
            return (int) (messageId ^ (messageId >>> 32));
        }
    }

    /**
     * One unread message and the thread it belongs to.
     */
    public static class ThreadSummary {
        public final long threadId;
        public final long messageId;
        /**
         * Comes from messages.sent_at, in the same units as the since argument of
         * getUnreadMessages.
         */
        public final long sentAt;

        public ThreadSummary(long threadId, long messageId, long sentAt) {
            this.threadId = threadId;
            this.messageId = messageId;
            this.sentAt = sentAt;
        }
    }

    /**
     * Whether a message may share its attachment, and the access level that the share asks for.
     */
    public static class AccessResult {
        public final boolean allowed;
        /**
         * checkAccess leaves this null when the share needs no check, and sets "READ" whenever a
         * linked notebook was consulted.
         */
        public final String accessLevel;

        public AccessResult(boolean allowed, String accessLevel) {
            this.allowed = allowed;
            this.accessLevel = accessLevel;
        }
    }

    /**
     * Counts of the message store.
     */
    public static class MessageCounter {
        /**
         * A count over the message store that is positive when there is something unread.
         */
        public static class CountQuery {
            private final String sql;
            private final String[] args;

            /**
             * The args fill the query's ? placeholders in order.
             */
            public CountQuery(String sql, String... args) {
                this.sql = sql;
                this.args = args;
            }

            public int count(SQLiteDatabase db) {
                try (Cursor c = db.rawQuery(sql, args)) {
                    // Reads the first column of the first row; a query that returns no rows counts
                    // as 0.
                    return c.moveToFirst() ? c.getInt(0) : 0;
                }
            }
        }
    }

    private SQLiteDatabase db() throws IOException {
        // Opening the database may throw IOException; every caller either catches it or, like
        // clearReshares, declares it.
        return account.getDatabase().getWritableDatabase();
    }

    /**
     * The messages that carry an attachment, newest first, one info a message.
     */
    @WorkerThread
    public List<AttachmentInfo> getAttachments() {
        List<AttachmentInfo> list = new ArrayList<>();
        // DISTINCT gives one row per message even when a message has several attachment rows, and
        // DESC puts the highest id first.
        try (Cursor c = db().rawQuery(
                "SELECT DISTINCT message_id FROM message_attachments ORDER BY message_id DESC", null)) {
            while (c.moveToNext()) {
                list.add(new AttachmentInfo(c.getLong(0)));
            }
        } catch (Exception e) {
            // The rows read before a failure are still returned, so an error yields a shorter or
            // empty list, never null.
            LOG.error("getAttachments", e);
        }
        return list;
    }

    /**
     * The body as shown: a body in the message store's <msg> markup (see toBody) is read as
     * HTML; web addresses and e-mail addresses become links.
     */
    public Spanned formatBody(String body) {
        // Strips the 5-character "<msg>" and the 6-character "</msg>"; a string that both starts
        // and ends so is at least 11 characters long, so the substring bounds are valid. For
        // example "<msg>a&lt;b<br/>c</msg>" becomes "a<b", a line break, then "c".
        if (body != null && body.startsWith("<msg>") && body.endsWith("</msg>")) {
            body = Html.fromHtml(body.substring(5, body.length() - 6)).toString();
        }
        // A null body shows as empty text.
        SpannableString text = new SpannableString(body == null ? "" : body);
        // Because toString dropped the spans Html produced, only addresses visible in the plain
        // text become links.
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return text;
    }

    public String getContactDisplayName(Context context, ContactIdentity identity) {
        Contact contact = identity == null ? null : identity.contact;
        if (contact == null) {
            return context.getString(R.string.unknown_evernote_user);
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        }
        return TextUtils.isEmpty(contact.getId()) ? context.getString(R.string.unknown_evernote_user) : contact.getId();
    }

    /**
     * Drops the reshare recipients that the unsent messages of the thread still hold.
     */
    public void clearReshares(long threadId) throws IOException {
        // Only outbound rows whose message_thread_id equals the thread are matched; unlike most
        // methods here, a failure propagates to the caller.
        db().delete("outbound_reshare_recipients",
                "outbound_message_id IN (SELECT id FROM outbound_messages WHERE message_thread_id=?)",
                new String[]{Long.toString(threadId)});
    }

    /**
     * A message starts a new group when its group key differs from the previous message's.
     */
    public boolean startsNewGroup(MessageItem previous, MessageItem next) {
        // String.valueOf lets keys of any type be compared as text; a null object key becomes
        // "null", so two null keys count as one group.
        return !TextUtils.equals(String.valueOf(previous.getGroupKey()), String.valueOf(next.getGroupKey()));
    }

    /**
     * The actor is the localized "you" when changedByMe, else changedByName. A null or empty new
     * name gives the name-removed text; otherwise quoted only wraps the new name in double quotes,
     * so Ann renaming to Plans formats the renamed string with "Ann" and "\"Plans\"".
     */
    public CharSequence getThreadRenamedText(Context context, String threadName, boolean changedByMe,
            String changedByName, String newName, boolean quoted) {
        String who = changedByMe ? context.getString(R.string.you) : changedByName;
        String name = quoted ? "\"" + newName + "\"" : newName;
        if (TextUtils.isEmpty(newName)) {
            return context.getString(R.string.thread_name_removed, who);
        }
        return context.getString(R.string.thread_renamed, who, name);
    }

    /**
     * Picks the joined text when actor and subject render to the same string, e.g. changedByMe and
     * isMe both true give "you" twice; otherwise the added text names actor, then subject.
     */
    public CharSequence getIdentityChangeText(Context context, ChangeType changeType, boolean isMe,
            boolean changedByMe, String changedByName, String identityName, boolean quoted) {
        String who = changedByMe ? context.getString(R.string.you) : changedByName;
        String whom = isMe ? context.getString(R.string.you) : identityName;
        if (TextUtils.equals(who, whom)) {
            return context.getString(R.string.thread_participant_joined, who);
        }
        return context.getString(R.string.thread_participant_added, who, whom);
    }

    /**
     * Threads whose name or snippet holds the query, most recent first; an empty query finds all.
     */
    @WorkerThread
    public List<ThreadInfo> findThreads(String query) {
        List<ThreadInfo> threads = new ArrayList<>();
        // The query is wrapped in % for a substring match, so % and _ typed by the user act as
        // LIKE wildcards; a null query becomes "%%", which matches every thread because IFNULL
        // turns a null name or snippet into ''.
        String like = "%" + (query == null ? "" : query) + "%";
        try (Cursor c = db().rawQuery("SELECT message_thread_id, name, snippet, last_message_id, last_read_message_id"
                + " FROM message_threads WHERE IFNULL(name,'') LIKE ? OR IFNULL(snippet,'') LIKE ?"
                + " ORDER BY last_message_id DESC", new String[]{like, like})) {
            while (c.moveToNext()) {
                ThreadInfo info = new ThreadInfo();
                info.id = c.getLong(0);
                info.name = c.getString(1);
                // Starts as the stored name; nothing in this method derives it from participants.
                info.displayName = info.name;
                info.snippet = c.getString(2);
                info.sequence = c.getLong(3);
                // Unread when the newest message id is above the last read one: 42 against 40 is
                // unread, 40 against 40 is read.
                info.unread = c.getLong(3) > c.getLong(4);
                threads.add(info);
            }
        } catch (Exception e) {
            LOG.error("findThreads", e);
            // Returns null rather than an empty list, so callers can tell a failure from no
            // matches.
            return null;
        }
        return threads;
    }

    /**
     * The participants of each of the threads, keyed by thread id.
     */
    @WorkerThread
    public HashMap<Long, List<ThreadParticipant>> getParticipants(List<Long> threadIds) {
        HashMap<Long, List<ThreadParticipant>> map = new HashMap<>();
        // Returns early so the query never gets an empty "IN ()", which SQLite rejects.
        if (threadIds == null || threadIds.isEmpty()) {
            return map;
        }
        // One placeholder per id: ids [3, 7, 9] give "?,?,?" with args "3", "7", "9".
        String[] args = new String[threadIds.size()];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            args[i] = Long.toString(threadIds.get(i));
            marks.append(i == 0 ? "?" : ",?");
        }
        try (Cursor c = db().rawQuery("SELECT p.message_thread_id, i.contact_id, i.contact_type, i.name, i.photo_url,"
                + " IFNULL(i.user_id, 0), i.blocked FROM message_thread_participants p"
                + " JOIN identities i ON p.participant_id = i.identity_id"
                + " WHERE p.message_thread_id IN (" + marks + ")", args)) {
            while (c.moveToNext()) {
                ThreadParticipant participant = new ThreadParticipant(account);
                participant.id = c.getString(1);
                participant.type = c.getInt(2);
                participant.name = c.getString(3);
                participant.photoUrl = c.getString(4);
                // IFNULL gives 0 for an identity with no user id.
                participant.userId = c.getInt(5);
                participant.hidden = c.getInt(6) != 0;
                // Both flags come from the blocked column: a blocked identity is hidden and not
                // active.
                participant.active = !participant.hidden;
                long threadId = c.getLong(0);
                List<ThreadParticipant> list = map.get(threadId);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(threadId, list);
                }
                list.add(participant);
            }
        } catch (Exception e) {
            LOG.error("getParticipants", e);
            // Null on failure, as in findThreads.
            return null;
        }
        return map;
    }

    /**
     * The thread, sent or still queued, whose participants are exactly the recipients besides this
     * user; -1 for each id when there is none.
     */
    @WorkerThread
    public FindThreadTask.Result findThread(List<?> recipients) {
        // Recipients that aren't ContactIdentity, or that have no contact, are skipped and take no
        // part in the match.
        List<String> ids = new ArrayList<>();
        for (Object recipient : recipients) {
            if (recipient instanceof ContactIdentity && ((ContactIdentity) recipient).contact != null) {
                ids.add(((ContactIdentity) recipient).contact.getId());
            }
        }
        long threadId = -1;
        long queuedThreadId = -1;
        try {
            SQLiteDatabase db = db();
            try (Cursor c = db.rawQuery("SELECT p.message_thread_id, i.contact_id FROM message_thread_participants p"
                    + " JOIN identities i ON p.participant_id = i.identity_id"
                    + " WHERE IFNULL(i.user_id, 0) != ? ORDER BY p.message_thread_id",
                    new String[]{Integer.toString(account.getUserId())})) {
                threadId = matchingThread(c, ids);
            }
            // Queued threads store only the contacts they were created with, so no self filter is
            // needed.
            try (Cursor c = db.rawQuery("SELECT outbound_thread_id, contact_id FROM outbound_thread_contacts"
                    + " ORDER BY outbound_thread_id", null)) {
                queuedThreadId = matchingThread(c, ids);
            }
        } catch (Exception e) {
            // A failure in the second query keeps a thread id the first one already found; either
            // id stays -1 otherwise.
            LOG.error("findThread", e);
        }
        return new FindThreadTask.Result(threadId, queuedThreadId);
    }

    /** Rows of (thread id, contact id) ordered by thread; the first thread whose set equals ids. */
    private static long matchingThread(Cursor c, List<String> ids) {
        // Walks the rows gathering the current thread's contact ids and tests each group when the
        // thread id changes. Rows (4,a),(4,b),(6,a) with ids [a]: at thread 6, group {a,b} fails;
        // group {a} matches after the loop, so 6 is returned.
        long current = -1;
        List<String> members = new ArrayList<>();
        while (c.moveToNext()) {
            long threadId = c.getLong(0);
            if (threadId != current) {
                if (current != -1 && sameMembers(members, ids)) {
                    return current;
                }
                current = threadId;
                members.clear();
            }
            members.add(c.getString(1));
        }
        // The last group has no following id change, so it is tested here; an empty cursor gives
        // -1.
        return current != -1 && sameMembers(members, ids) ? current : -1;
    }

    private static boolean sameMembers(List<String> members, List<String> ids) {
        // Order-free comparison: [a,b] matches [b,a]. An empty ids list never matches, since every
        // gathered group holds at least one row.
        return members.size() == ids.size() && members.containsAll(ids) && ids.containsAll(members);
    }

    /**
     * Fills the attachment with where its note lives: the linked notebook's shard and store for a
     * note in a shared notebook, else this account's.
     */
    @WorkerThread
    public void fillNoteAttachment(MessageAttachment attachment, String guid) {
        String linkedNotebookGuid = null;
        // A note listed in linked_notes lives in a shared notebook whose guid this row gives.
        try (Cursor c = db().rawQuery("SELECT notebook_guid FROM linked_notes WHERE guid=?", new String[]{guid})) {
            if (c.moveToFirst()) {
                linkedNotebookGuid = c.getString(0);
            }
        } catch (Exception e) {
            LOG.error("fillNoteAttachment", e);
        }
        // Falls back to the account when the note isn't linked, when the lookup failed, or when
        // the notebook has no remote_notebooks row.
        if (linkedNotebookGuid == null || !fillFromLinkedNotebook(attachment, linkedNotebookGuid)) {
            fillFromAccount(attachment);
        }
    }

    /**
     * Fills the attachment with where its notebook lives, as fillNoteAttachment does for notes.
     */
    @WorkerThread
    public void fillNotebookAttachment(MessageAttachment attachment, String guid) {
        // The guid itself is looked up as the linked notebook's guid.
        if (!fillFromLinkedNotebook(attachment, guid)) {
            fillFromAccount(attachment);
        }
    }

    /**
     * Fills the attachment by its type; one with no type is taken for a note.
     */
    @WorkerThread
    public void fillAttachment(MessageAttachment attachment, String guid) {
        // Only NOTEBOOK takes the notebook path; NOTE, null and any other type take the note path.
        if (attachment.getType() == AttachmentType.NOTEBOOK) {
            fillNotebookAttachment(attachment, guid);
        } else {
            fillNoteAttachment(attachment, guid);
        }
    }

    /**
     * Fills a note that is about to be shared.
     */
    @WorkerThread
    public void loadSharedNote(MessageAttachment note, String guid) {
        fillNoteAttachment(note, guid);
    }

    private boolean fillFromLinkedNotebook(MessageAttachment attachment, String linkedNotebookGuid) {
        try (Cursor c = db().rawQuery("SELECT shard_id, notestore_url, web_prefix_url FROM remote_notebooks WHERE guid=?",
                new String[]{linkedNotebookGuid})) {
            // No row means the notebook isn't linked; returning false, as also on error, makes the
            // caller fall back to the account.
            if (!c.moveToFirst()) {
                return false;
            }
            attachment.setShardId(c.getString(0));
            attachment.setNoteStoreUrl(c.getString(1));
            attachment.setWebApiUrlPrefix(c.getString(2));
            return true;
        } catch (Exception e) {
            LOG.error("fillFromLinkedNotebook", e);
            return false;
        }
    }

    private void fillFromAccount(MessageAttachment attachment) {
        // Unlike the linked path, this also sets the user id, to this account's.
        attachment.setShardId(account.info().getShardId());
        attachment.setNoteStoreUrl(account.info().getNoteStoreUrl());
        attachment.setWebApiUrlPrefix(account.info().getWebPrefixUrl());
        attachment.setUserId(account.getUserId());
    }

    /**
     * A message with an attachment may go out when the attachment is this user's own or sits in a
     * notebook that this user may share; otherwise the share asks for read access.
     */
    @WorkerThread
    public AccessResult checkAccess(AttachmentType type, String guid, String text) {
        // With nothing attached there is nothing to check, so the message is allowed with no
        // access level.
        if (guid == null) {
            return new AccessResult(true, null);
        }
        // For any type but NOTE, the guid is taken as the notebook's own guid.
        String linkedNotebookGuid = guid;
        if (type == AttachmentType.NOTE) {
            linkedNotebookGuid = null;
            // A note missing from linked_notes is this user's own and may be shared; a failed
            // lookup also leaves the guid null and allows.
            try (Cursor c = db().rawQuery("SELECT notebook_guid FROM linked_notes WHERE guid=?", new String[]{guid})) {
                if (c.moveToFirst()) {
                    linkedNotebookGuid = c.getString(0);
                }
            } catch (Exception e) {
                LOG.error("checkAccess", e);
            }
            if (linkedNotebookGuid == null) {
                return new AccessResult(true, null);
            }
        }
        try (Cursor c = db().rawQuery("SELECT permissions FROM remote_notebooks WHERE guid=?",
                new String[]{linkedNotebookGuid})) {
            // A notebook with no remote_notebooks row is treated as this user's own.
            if (!c.moveToFirst()) {
                return new AccessResult(true, null);
            }
            // The writable mask (see the database's upgrade of the permissions column).
            boolean mayShare = c.getInt(0) == 15858;
            // "READ" is reported whether or not sharing is allowed.
            return new AccessResult(mayShare, "READ");
        } catch (Exception e) {
            LOG.error("checkAccess", e);
            // A failed query refuses the share.
            return new AccessResult(false, "READ");
        }
    }

    /**
     * The recipients who are not already in a thread that carries the note or notebook.
     */
    @WorkerThread
    public List<ContactIdentity> findContactsWithoutAccess(List<?> recipients, String guid, AttachmentType type,
            String accessRequested) {
        List<ContactIdentity> without = new ArrayList<>();
        for (Object recipient : recipients) {
            // Objects that aren't ContactIdentity are dropped, not reported as lacking access.
            if (!(recipient instanceof ContactIdentity)) {
                continue;
            }
            ContactIdentity identity = (ContactIdentity) recipient;
            // With no contact the id is null and String.valueOf binds the text "null", which
            // matches only a contact id stored as that text.
            String contactId = identity.contact == null ? null : identity.contact.getId();
            boolean found = false;
            try (Cursor c = db().rawQuery("SELECT 1 FROM message_attachments a"
                    + " JOIN message_thread_participants p ON a.message_thread_id = p.message_thread_id"
                    + " JOIN identities i ON p.participant_id = i.identity_id"
                    + " WHERE a.guid=? AND a.type=? AND i.contact_id=? LIMIT 1",
                    new String[]{guid, Integer.toString(type.getValue()), String.valueOf(contactId)})) {
                found = c.moveToFirst();
            } catch (Exception e) {
                LOG.error("findContactsWithoutAccess", e);
            }
            if (!found) {
                without.add(identity);
            }
        }
        return without;
    }

    /**
     * The notes and notebooks that others sent this user, newest first, filtered by title, sender
     * (-1 for any) and type (null for both).
     */
    @WorkerThread
    public List<SharedWithMeItem> getSharedWithMeItems(String filterText, MessageAttachmentGroupOrder order,
            int selectedUser, AttachmentType selectedType) {
        List<SharedWithMeItem> items = new ArrayList<>();
        // The last column counts rows for the guid in linked_notes and remote_notebooks; above 0
        // means this user already has the note or notebook.
        StringBuilder sql = new StringBuilder("SELECT a.guid, a.title, a.note_store_url, a.web_prefix_url, a.shard_id,"
                + " IFNULL(a.user_id, 0), a.message_thread_id, i.name, i.contact_id, i.photo_url, i.contact_type,"
                + " m.sent_at, a.type,"
                + " (SELECT COUNT(*) FROM linked_notes WHERE guid = a.guid) + (SELECT COUNT(*) FROM remote_notebooks WHERE guid = a.guid)"
                + " FROM message_attachments a JOIN messages m ON a.message_id = m.message_id"
                + " LEFT JOIN identities i ON i.identity_id = (SELECT identity_id FROM identities WHERE user_id = m.sender_id LIMIT 1)"
                + " WHERE IFNULL(i.user_id, 0) != ? AND IFNULL(a.title, '') LIKE ?");
        List<String> args = new ArrayList<>();
        args.add(Integer.toString(account.getUserId()));
        args.add("%" + (filterText == null ? "" : filterText) + "%");
        if (selectedUser != -1) {
            // Filtering on i.user_id also drops attachments whose sender has no identity.
            sql.append(" AND i.user_id = ?");
            args.add(Integer.toString(selectedUser));
        }
        if (selectedType != null) {
            sql.append(" AND a.type = ?");
            args.add(Integer.toString(selectedType.getValue()));
        }
        sql.append(" ORDER BY m.sent_at DESC");
        try (Cursor c = db().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                // Rows with no guid can't be opened, so they are skipped.
                if (c.getString(0) == null) {
                    continue;
                }
                // Column 13 supplies the joined flag before column 12 supplies the type; a null
                // title becomes "" and a null contact_type a null type.
                items.add(new SharedWithMeItem(c.getString(0), c.getString(1) == null ? "" : c.getString(1),
                        c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getLong(6), c.getString(7),
                        c.getString(8), c.getString(9), c.isNull(10) ? null : ContactType.findByValue(c.getInt(10)),
                        c.getLong(11), c.getInt(13) > 0, AttachmentType.findByValue(c.getInt(12))));
            }
        } catch (Exception e) {
            LOG.error("getSharedWithMeItems", e);
        }
        return items;
    }

    /**
     * Opens a note that a message carries, downloading it first when this user doesn't have it;
     * false when it can't be had or the app is in the background.
     */
    @WorkerThread
    public boolean openNote(EvernoteFragment fragment, Handler handler, NoteLinkTarget target, long messageThreadId,
            boolean forceRefresh) {
        try {
            // forceRefresh skips the local intent, so the note's info is always synced first.
            Intent intent = forceRefresh ? null : account.getHelperStore().createViewIntent(target.noteGuid, true);
            if (intent == null) {
                // When the note isn't available locally, its shared info is synced and the intent
                // built again; a null intent after that makes startFromFragment return false.
                account.getSyncHelper().syncSharedNoteInfo(target, false);
                intent = account.getHelperStore().createViewIntent(target.noteGuid, true);
            }
            return startFromFragment(fragment, handler, intent);
        } catch (Exception e) {
            LOG.error("openNote", e);
            return false;
        }
    }

    /**
     * Opens a notebook that a message carries; false when this user has not joined it.
     */
    @WorkerThread
    public boolean openNotebook(EvernoteFragment fragment, Handler handler, SharedWithMeItem target,
            long messageThreadId) {
        // The item's title becomes the name shown by the note list.
        if (!target.getJoined()) {
            return false;
        }
        return startFromFragment(fragment, handler, notebookIntent(target.getTitle(), target.getGuid()));
    }

    /**
     * Opens a notebook that a message of a thread carries; false when this user has not joined it.
     */
    @WorkerThread
    public boolean openNotebook(EvernoteFragment fragment, Handler handler, NoteLinkTarget target,
            long messageThreadId) {
        String name;
        // The target's noteGuid holds the notebook's guid here; a missing row means the notebook
        // isn't joined.
        try (Cursor c = db().rawQuery("SELECT share_name FROM remote_notebooks WHERE guid=?",
                new String[]{target.noteGuid})) {
            if (!c.moveToFirst()) {
                return false;
            }
            name = c.getString(0);
        } catch (Exception e) {
            LOG.error("openNotebook", e);
            return false;
        }
        return startFromFragment(fragment, handler, notebookIntent(name, target.noteGuid));
    }

    /** The note list of a linked notebook, as a notebook shortcut opens it. */
    private static Intent notebookIntent(String name, String guid) {
        Intent intent = new Intent();
        // The same guid goes in as both KEY and LINKED_NB.
        intent.putExtra("NAME", name);
        intent.putExtra("KEY", guid);
        intent.putExtra("FILTER_BY", 2);
        intent.putExtra("LINKED_NB", guid);
        intent.putExtra("FRAGMENT_ID", 2100);
        // The application context is used because no activity context is at hand; setClass needs
        // only the package.
        intent.setClass(Evernote.getAppContext(),
                DrawerNoteListActivity.class);
        return intent;
    }

    private boolean startFromFragment(final EvernoteFragment fragment, Handler handler, final Intent intent) {
        // Refuses when there's no intent or the app isn't in the foreground, so callers return
        // false.
        if (intent == null || !AppLocator.visibility().isForeground()) {
            return false;
        }
        // The account rides in the intent so the opened screen works on this account.
        AppLocator.accountManager().putAccountInIntent(intent, account);
        // These methods run on a worker thread, so the start is posted to the handler; true means
        // only that it was posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may detach before the post runs; then nothing starts and no error
                // is reported.
                if (fragment.isAttachedToActivity()) {
                    fragment.startActivity(intent);
                }
            }
        });
        return true;
    }

    /**
     * The unread messages sent since the time, newest first.
     */
    @WorkerThread
    public List<ThreadSummary> getUnreadMessages(long since) {
        List<ThreadSummary> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT m.message_thread_id, m.message_id, m.sent_at FROM messages m"
                + " JOIN message_threads t ON m.message_thread_id = t.message_thread_id"
                + " WHERE m.message_id > t.last_read_message_id AND m.sent_at >= ? ORDER BY m.sent_at DESC",
                new String[]{Long.toString(since)})) {
            while (c.moveToNext()) {
                list.add(new ThreadSummary(c.getLong(0), c.getLong(1), c.getLong(2)));
            }
        } catch (Exception e) {
            LOG.error("getUnreadMessages", e);
        }
        return list;
    }

    /**
     * The participants of one thread (its id the query's argument), from the synced threads or,
     * with outbound, from the threads not yet sent.
     */
    public String buildParticipantsQuery(boolean outbound) {
        if (outbound) {
            // The outbound table is aliased as identities and given a NULL identity_id so both
            // queries return the same six columns, in the order readIdentities reads.
            return "SELECT NULL AS identity_id, contact_id, contact_type, name, photo_url, user_id"
                    + " FROM outbound_thread_contacts AS identities WHERE outbound_thread_id=?";
        }
        return "SELECT identities.identity_id, identities.contact_id, identities.contact_type, identities.name,"
                + " identities.photo_url, identities.user_id FROM message_thread_participants, identities"
                + " WHERE message_thread_participants.participant_id = identities.identity_id"
                + " AND message_thread_participants.message_thread_id=?";
    }

    // ----- one thread, as its chat shows it

    /** A text as a message body: HTML-escaped, line breaks as <br/>, in the store's <msg> markup. */
    public static String toBody(String text) {
        // Escaping runs before the line breaks are replaced so the added <br/> stays markup:
        // "a<b\nc" gives "<msg>a&lt;b<br/>c</msg>", which formatBody turns back into the text.
        return "<msg>" + TextUtils.htmlEncode(text).replace("\n", "<br/>") + "</msg>";
    }

    /** The thread and how far this user has read it; null when the thread is not here. */
    @WorkerThread
    public ThreadState getThreadState(long threadId) {
        try (Cursor c = db().rawQuery("SELECT name, snippet, last_message_id, last_read_message_id, group_thread"
                + " FROM message_threads WHERE message_thread_id=?", new String[]{Long.toString(threadId)})) {
            // Null both when the thread has no row and on failure.
            if (!c.moveToFirst()) {
                return null;
            }
            MessageThread thread = new MessageThread();
            thread.setId(threadId);
            thread.setName(c.getString(0));
            thread.setSnippet(c.getString(1));
            thread.setThreadMaxMessageId(c.getLong(2));
            thread.setGroupThread(c.getInt(4) != 0);
            // The last read id goes alongside the thread rather than into it.
            return new ThreadState(thread, c.getLong(3));
        } catch (Exception e) {
            LOG.error("getThreadState", e);
            return null;
        }
    }

    /** The thread's messages and changes, oldest first. */
    @WorkerThread
    public List<MessageItem> getThreadItems(long threadId) {
        List<MessageItem> items = new ArrayList<>();
        // Both queries take the thread id as their only argument.
        String[] args = {Long.toString(threadId)};
        try {
            SQLiteDatabase db = db();
            try (Cursor c = db.rawQuery("SELECT message_id, sender_id, sent_at, body, reshare_message FROM messages"
                    + " WHERE message_thread_id=? ORDER BY message_id", args)) {
                while (c.moveToNext()) {
                    Message message = new Message();
                    message.setId(c.getLong(0));
                    message.setMessageThreadId(threadId);
                    message.setSenderId(c.getInt(1));
                    message.setSentAt(c.getLong(2));
                    message.setBody(c.getString(3));
                    message.setReshareMessage(c.getInt(4) != 0);
                    // Attachments are read with one query per message.
                    message.setAttachments(readAttachments(db, "SELECT guid, shard_id, type, title, snippet, user_id,"
                            + " note_store_url, web_prefix_url FROM message_attachments WHERE message_id=?", message.getId()));
                    items.add(new MessageItem(message));
                }
            }
            // The LEFT JOIN keeps changes with no matching identity, their user id then 0 by
            // IFNULL; no order is needed since the sort below merges both lists.
            try (Cursor c = db.rawQuery("SELECT c.change_id, c.change_type, c.changed_by, c.changed_at, c.string_value,"
                    + " c.identity_id, IFNULL(i.user_id, 0) FROM message_thread_changes c"
                    + " LEFT JOIN identities i ON c.identity_id = i.identity_id WHERE c.message_thread_id=?", args)) {
                while (c.moveToNext()) {
                    MessageThreadChange change = new MessageThreadChange();
                    change.setId(c.getLong(0));
                    change.setMessageThreadId(threadId);
                    change.setChangeType(ChangeType.findByValue(c.getInt(1)));
                    change.setChangedByUserId(c.getInt(2));
                    change.setChangedAt(c.getLong(3));
                    change.setStringValue(c.getString(4));
                    Identity identity = new Identity();
                    identity.setId(c.getLong(5));
                    identity.setUserId(c.getInt(6));
                    change.setIdentityValue(identity);
                    items.add(new MessageItem(change));
                }
            }
        } catch (Exception e) {
            // Items read before a failure are kept and still sorted.
            LOG.error("getThreadItems", e);
        }
        // Collections.sort is stable, so items with equal timestamps keep messages before changes
        // and messages in id order.
        Collections.sort(items, new Comparator<MessageItem>() {
            @Override
            public int compare(MessageItem a, MessageItem b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        return items;
    }

    /** The messages written here for the thread and not yet sent, oldest first. */
    @WorkerThread
    public List<PendingMessage> getPendingMessages(long threadId) {
        List<PendingMessage> list = new ArrayList<>();
        try {
            SQLiteDatabase db = db();
            try (Cursor c = db.rawQuery("SELECT id, body, date_sent, send_attempt_count, send_failure"
                    + " FROM outbound_messages WHERE message_thread_id=? ORDER BY id", new String[]{Long.toString(threadId)})) {
                while (c.moveToNext()) {
                    Message message = new Message();
                    message.setMessageThreadId(threadId);
                    // Outbound rows are written by this user, so the sender is this account.
                    message.setSenderId(account.getUserId());
                    message.setBody(c.getString(1));
                    message.setSentAt(c.getLong(2));
                    message.setAttachments(readAttachments(db, "SELECT guid, shard_id, type, title, snippet, user_id,"
                            + " note_store_url, web_prefix_url FROM outbound_message_attachments WHERE outbound_message_id=?",
                            c.getLong(0)));
                    // A failure value that findByValue doesn't map to null becomes NONE.
                    RecordKind failType = RecordKind.findByValue(c.getInt(4));
                    list.add(new PendingMessage(message, c.getLong(0), c.getInt(3),
                            failType == null ? RecordKind.NONE : failType));
                }
            }
        } catch (Exception e) {
            LOG.error("getPendingMessages", e);
        }
        return list;
    }

    /**
     * Has no catch of its own: an error propagates to the caller's catch and stops the caller's
     * whole read. The query must return these eight columns in this order.
     */
    private static List<MessageAttachment> readAttachments(SQLiteDatabase db, String sql, long id) {
        List<MessageAttachment> attachments = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, new String[]{Long.toString(id)})) {
            while (c.moveToNext()) {
                MessageAttachment attachment = new MessageAttachment();
                attachment.setGuid(c.getString(0));
                attachment.setShardId(c.getString(1));
                attachment.setType(AttachmentType.findByValue(c.getInt(2)));
                attachment.setTitle(c.getString(3));
                attachment.setSnippet(c.getString(4));
                attachment.setUserId(c.getInt(5));
                attachment.setNoteStoreUrl(c.getString(6));
                attachment.setWebApiUrlPrefix(c.getString(7));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /** The thread's participants (buildParticipantsQuery). */
    @WorkerThread
    public List<ContactIdentity> getThreadMembers(long threadId) {
        return readIdentities(buildParticipantsQuery(false), new String[]{Long.toString(threadId)});
    }

    /**
     * The people that the thread's messages and changes name besides its participants: senders
     * who left, people added or removed.
     */
    @WorkerThread
    public List<ContactIdentity> getOtherThreadIdentities(long threadId) {
        String id = Long.toString(threadId);
        // The thread id fills all three placeholders. Each identity row appears once however many
        // of the three conditions it meets.
        return readIdentities("SELECT identity_id, contact_id, contact_type, name, photo_url, user_id FROM identities"
                + " WHERE identity_id IN (SELECT identity_id FROM message_thread_changes WHERE message_thread_id=?)"
                + " OR user_id IN (SELECT sender_id FROM messages WHERE message_thread_id=?)"
                + " OR user_id IN (SELECT changed_by FROM message_thread_changes WHERE message_thread_id=?)",
                new String[]{id, id, id});
    }

    /**
     * Expects the six columns identity_id, contact_id, contact_type, name, photo_url and user_id
     * in that order, as both participant queries return them.
     */
    private List<ContactIdentity> readIdentities(String sql, String[] args) {
        List<ContactIdentity> list = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Contact contact = new Contact();
                contact.setId(c.getString(1));
                // A null type is left unset rather than looked up.
                if (!c.isNull(2)) {
                    contact.setType(ContactType.findByValue(c.getInt(2)));
                }
                contact.setName(c.getString(3));
                contact.setPhotoUrl(c.getString(4));
                ContactIdentity identity = new ContactIdentity(contact);
                // The outbound query's NULL identity_id becomes 0.
                identity.identityId = c.isNull(0) ? 0 : c.getLong(0);
                identity.userId = c.getInt(5);
                list.add(identity);
            }
        } catch (Exception e) {
            LOG.error("readIdentities", e);
        }
        return list;
    }

    /**
     * Queues a message written here for sending, with its attachments: in the synced thread that
     * the message names, else in the queued thread outboundThreadId. The new outbound id, -1 when
     * it could not be written.
     */
    @WorkerThread
    public long addMessageToThread(Message message, long outboundThreadId) {
        try {
            SQLiteDatabase db = db();
            ContentValues values = new ContentValues();
            // Both thread ids may be set; each is written only when present.
            if (message.isSetMessageThreadId()) {
                values.put("message_thread_id", message.getMessageThreadId());
            }
            // A negative id means no queued thread, which is what createThreadWithMessage passes
            // for a synced thread.
            if (outboundThreadId >= 0) {
                values.put("outbound_message_thread_id", outboundThreadId);
            }
            values.put("body", message.getBody());
            values.put("date_sent", message.getSentAt());
            // insert returns -1 on failure, which skips the attachments and is returned as is.
            long id = db.insert("outbound_messages", null, values);
            if (id >= 0 && message.getAttachments() != null) {
                for (MessageAttachment attachment : message.getAttachments()) {
                    ContentValues a = new ContentValues();
                    a.put("outbound_message_id", id);
                    a.put("guid", attachment.getGuid());
                    a.put("shard_id", attachment.getShardId());
                    // An attachment with no type is stored with a NULL type.
                    a.put("type", attachment.getType() == null ? null : attachment.getType().getValue());
                    a.put("title", attachment.getTitle());
                    a.put("snippet", attachment.getSnippet());
                    a.put("user_id", attachment.getUserId());
                    a.put("note_store_url", attachment.getNoteStoreUrl());
                    a.put("web_prefix_url", attachment.getWebApiUrlPrefix());
                    // The result of this insert isn't used, so a failed attachment row doesn't
                    // change the returned id.
                    db.insert("outbound_message_attachments", null, a);
                }
            }
            return id;
        } catch (Exception e) {
            LOG.error("addMessageToThread", e);
            return -1;
        }
    }

    /**
     * Queues a message that starts a thread: in the synced thread that the message names, else in
     * a new queued thread with the thread's recipients. The new outbound message id, -1 when it
     * could not be written.
     */
    @WorkerThread
    public long createThreadWithMessage(Message message, MessageThread thread) {
        if (message.isSetMessageThreadId()) {
            // A message that already names a synced thread needs no queued thread.
            return addMessageToThread(message, -1);
        }
        long outboundThreadId;
        try {
            SQLiteDatabase db = db();
            ContentValues values = new ContentValues();
            values.put("name", thread.getName());
            // A failed insert returns -1 before any contact rows are written.
            outboundThreadId = db.insert("outbound_message_threads", null, values);
            if (outboundThreadId < 0) {
                return -1;
            }
            if (thread.getRecipients() != null) {
                // These rows are what findThread's second query and buildParticipantsQuery(true)
                // read back.
                for (Contact contact : thread.getRecipients()) {
                    ContentValues c = new ContentValues();
                    c.put("outbound_thread_id", outboundThreadId);
                    c.put("contact_id", contact.getId());
                    c.put("contact_type", contact.getType() == null ? null : contact.getType().getValue());
                    c.put("name", contact.getName());
                    c.put("photo_url", contact.getPhotoUrl());
                    db.insert("outbound_thread_contacts", null, c);
                }
            }
        } catch (Exception e) {
            LOG.error("createThreadWithMessage", e);
            return -1;
        }
        // The message is written only after the thread and its contacts; its id, or -1, is
        // returned.
        return addMessageToThread(message, outboundThreadId);
    }
}
