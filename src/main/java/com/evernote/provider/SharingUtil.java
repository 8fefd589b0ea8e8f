/*
 * Keeps the local record of who a notebook is shared with in step with the service. user_info
 * holds one row per known user, and shared_nb links a notebook GUID to those rows. forAccount
 * hands out a working implementation only for an open account; otherwise it returns a shared
 * instance whose methods just log a warning. The implementation fetches the notebook through the
 * personal, business or linked-notebook session and records the notebook owner when known. It then
 * rewrites the notebook's recipient links, deleting links to users no longer listed.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.api.userstore.PublicUserInfo;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.account.ItemMeta;
import com.evernote.account.SharedNotebook;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashSet;
import java.util.List;

public abstract class SharingUtil {

    protected static final TaggedLogger LOG = new TaggedLogger(SharingUtil.class.getSimpleName(), null);

    public abstract long findUserRowId(SQLiteDatabase db, int userId);

    /** Another name of findUserRowId. */
    public long getUserRowId(SQLiteDatabase db, int userId) {
        return findUserRowId(db, userId);
    }

    public abstract void syncSharedNotebooks(LinkedNotebookRecord linkedNotebookRecord, PublicUserInfo authInfo)
            throws Exception;

    public abstract void saveSharedNotebooks(ItemMeta notebook) throws Exception;

    public abstract void updateSharingInfo(String notebookLocalGuid, boolean isLinked, boolean isBusiness);

    /** Syncs the sharing info (recipients and their names) of the note's notebook; see updateSharingInfo. */
    public void syncNote(String noteGuid, boolean isLinked, boolean isBusiness) {
        updateSharingInfo(noteGuid, isLinked, isBusiness);
    }

    public static SharingUtil forAccount(@NonNull AbstractAccount account) {
        // Decided on each call from whether the account is open; a closed account gets the shared
        // no-op instance.
        return account.isOpen() ? new SharingUtilImpl(account) : NO_OP;
    }

    /**
     * Each method only logs a warning; findUserRowId answers 0, and the other methods do nothing
     * else.
     */
    private static final SharingUtil NO_OP = new SharingUtil() {
        @Override
        public long findUserRowId(SQLiteDatabase db, int userId) {
            LOG.warn("Called on no-op share util", null);
            return 0;
        }

        @Override
        public void syncSharedNotebooks(LinkedNotebookRecord linkedNotebookRecord, PublicUserInfo authInfo)
                throws Exception {
            LOG.warn("Called on no-op share util", null);
        }

        @Override
        public void saveSharedNotebooks(ItemMeta notebook) throws Exception {
            LOG.warn("Called on no-op share util", null);
        }

        @Override
        public void updateSharingInfo(String notebookLocalGuid, boolean isLinked, boolean isBusiness) {
            LOG.warn("Called on no-op share util", null);
        }
    };

    private static class SharingUtilImpl extends SharingUtil {

        AbstractAccount account;

        public SharingUtilImpl(@NonNull AbstractAccount account) {
            this.account = account;
        }

        @Override
        public long findUserRowId(SQLiteDatabase db, int userId) {
            // Stays -1 when no row matches or the query throws; the error is logged, not rethrown,
            // so callers only see -1.
            long ret = -1;
            Cursor cursor = null;

            try {
                cursor = db.query("user_info",
                        new String[]{"rowid"}, "user_id=?", new String[]{String.valueOf(userId)},
                        null, null, null);

                // Only the first returned row is read, so if several user_info rows share the id,
                // that one wins.
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.getLong(0);
                }
            } catch (Exception ex) {
                LOG.error(ex.toString(), null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return ret;
        }

        @Override
        public void syncSharedNotebooks(LinkedNotebookRecord linkedNotebookRecord, PublicUserInfo authInfo) throws Exception {
            // Without a fetched notebook nothing is saved. The links are keyed by the linked
            // notebook record's GUID, not by the shared notebook's own GUID.
            if (linkedNotebookRecord.notebook != null) {
                List<SharedNotebook> recipients = linkedNotebookRecord.notebook.getSharedNotebooks();
                saveNotebookRecipients(linkedNotebookRecord.linkedNotebook.getGuid(), recipients);
            }
        }

        @Override
        public void saveSharedNotebooks(ItemMeta notebook) throws Exception {
            List<SharedNotebook> recipients = notebook.getSharedNotebooks();
            saveNotebookRecipients(notebook.getGuid(), recipients);
        }

        @Override
        public void updateSharingInfo(String notebookLocalGuid, boolean isLinked, boolean isBusiness) {
            LOG.debug("updateSharingInfo", null);
            // Declared outside the try so the finally block can release the sync connection on
            // every exit after it is obtained.
            ClientHolder connection2 = null;
            try {
                Context context = Evernote.getAppContext();
                EvernoteSession session2 = EvernoteService.getSession2(context, account.getSessionInfo());
                BaseSession session = session2;
                // Business notebooks use the business session, linked ones a session for their
                // linked-notebook GUID, and all others the personal session. session2 stays the
                // personal session in every case and is used below to look up linked notebook
                // info.
                if (isBusiness) {
                    session = EvernoteService.getSession2(context, account.getSessionInfo()).getBusinessSession(context);

                } else if (isLinked) {
                    String linkedNotebookGuid = account.getHelperStore().getLinkedNotebookGuid(notebookLocalGuid);
                    if (linkedNotebookGuid == null) {
                        LOG.error("updateSharingInfo:linked notebook guid is null", null);
                        return;
                    }
                    session = EvernoteService.getSession2(context, account.getSessionInfo()).getLinkedNotebookSession(linkedNotebookGuid);
                }

                if (session == null) {
                    LOG.error("updateSharingInfo:session is null", null);
                    return;
                }
                // Obtained before the notebook GUID is resolved, so the finally block releases it
                // even when that lookup comes back null.
                connection2 = session.getSyncConnection();
                NoteStoreClient connection = (NoteStoreClient) connection2.getClient();
                String notebookGuid = account.getHelperStore().getNotebookGuid(notebookLocalGuid, isLinked);
                if (notebookGuid == null) {
                    LOG.error("updateSharingInfo:notebook guid is null", null);
                } else {
                    ItemMeta notebook;
                    // Business and linked notebooks are found in the local linked-notebook table
                    // by notebook GUID, skipping rows whose sync_mode equals the revoked privilege
                    // value, and are then fetched through the personal session by shard id and
                    // shared-notebook global id. Personal notebooks are fetched directly with the
                    // session's token.
                    if (isBusiness || isLinked) {
                        Cursor cursor = null;
                        SQLiteDatabase db;
                        SharedNotebook linkedNotebook;
                        try {
                            db = account.getDatabase().getWritableDatabase();
                            // The cursor is closed in the finally block, and a failure to close is
                            // logged rather than replacing the query's outcome.
                            cursor = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                                    SyncService.LINKED_NOTEBOOK_PROJECTION,
                                    "sync_mode!=? AND notebook_guid =?",
                                    new String[]{String.valueOf(NotebookPrivilege.REVOKED.getValue()), notebookGuid}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                linkedNotebook = SyncService.readLinkedNotebook(cursor);
                            } else {
                                linkedNotebook = null;
                            }
                        } finally {
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Throwable th) {
                                    LOG.error(th, null);
                                }
                            }
                        }

                        // With no non-revoked local row for the notebook, the sync ends with
                        // nothing written.
                        if (linkedNotebook == null) {
                            LOG.error("updateSharingInfo:linkedNotebook is null", null);
                            return;
                        }

                        LinkedNotebookRecord info = session2.getLinkedNotebookInfo(linkedNotebook.getShardId(),
                                linkedNotebook.getSharedNotebookGlobalId());
                        notebook = info.notebook;

                        // Records the notebook's owner only when the service returned both an id
                        // and a name. It updates the user_info row that matches the id, or inserts
                        // one, and then links that row to the notebook in shared_nb.
                        if (info.userId != 0 && info.userName != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("user_id", info.userId);
                            cv.put("name", info.userName);
                            long rowId = findUserRowId(db, info.userId);
                            // findUserRowId returns -1 for no match, so 0 and above mean an
                            // existing row.
                            if (rowId >= 0) {
                                db.update("user_info", cv, "rowid=?", new String[]{String.valueOf(rowId)});
                            } else {
                                // Whatever rowid this returns is the one linked in shared_nb
                                // below.
                                rowId = db.insertWithOnConflict("user_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                            cv.clear();
                            cv.put("notebook_guid", notebook.getGuid());
                            cv.put("user_row_id", rowId);
                            db.insertWithOnConflict("shared_nb", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    } else {
                        notebook = connection.getNotebook(session.getAuthenticationToken(), notebookGuid);
                    }

                    if (notebook == null) {
                        LOG.error("updateSharingInfo:notebook is null", null);
                    } else {
                        List<SharedNotebook> recipients = notebook.getSharedNotebooks();
                        saveNotebookRecipients(notebook.getGuid(), recipients);
                    }
                }
            } catch (Throwable th) {
                // Every failure is caught as Throwable and logged, so callers get no sign that the
                // sync failed.
                LOG.error("updateSharingInfo", th);
            } finally {
                if (connection2 != null) {
                    try {
                        connection2.release();
                    } catch (Throwable t) {
                        LOG.error(t, null);
                    }
                }
            }
        }

        /**
         * Rewrites the notebook's recipient links; links that existed before the call and match no
         * recipient are deleted at the end. For example, with stored links to rows 3 and 5 and
         * recipients that resolve to row 3 and a new user inserted as row 8, rows 3 and 8 end up
         * linked and the link to 5 is deleted.
         */
        public void saveNotebookRecipients(String notebookGuid, List<SharedNotebook> recipients) throws Exception {
            // insert the notebook shared info
            final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            final ContentValues cv = new ContentValues();

            // Rows matched to a recipient are removed from this set, and whatever remains is
            // deleted at the end. If the query throws, rows not yet read are neither listed nor
            // deleted.
            HashSet<Long> oldList = new HashSet<Long>();
            Cursor cursor = null;

            // save the old recipient list in case we need to delete any recipients
            try {
                cursor = db.query("shared_nb",
                        new String[]{"user_row_id"}, "notebook_guid=?",
                        new String[]{notebookGuid}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final long userRowId = cursor.getLong(0);
                        oldList.add(userRowId);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                LOG.error(ex.toString(), null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // save all recipients
            if (recipients != null && recipients.size() > 0) {
                for (SharedNotebook recipient : recipients) {
                    long userRowId = -1;
                    // Unset fields become -1 or null, and these are written as they are into
                    // user_info, replacing stored values when a row is updated.
                    final int userId = (recipient.isSetRecipientUserId()) ? recipient.getRecipientUserId() : -1;

                    final String userName = (recipient.isSetRecipientUsername()) ? recipient.getRecipientUsername() : null;
                    final String email = (recipient.isSetEmail()) ? recipient.getEmail() : null;

                    // find existing recipient
                    if (userId != -1) {
                        // do not check if it is for the current user
                        if (account.getUserId() != userId) {
                            userRowId = findUserRowId(db, userId);
                        }
                    }

                    // do we need to check by email?
                    if (userRowId == -1 && email != null) {
                        // check for the owner name/email
                        if (!email.equals(account.getSessionInfo().getEmail())) {
                            long emailRowId = -1;
                            Cursor emailCursor = null;
                            try {
                                emailCursor = db.query("user_info",
                                        new String[]{"rowid"}, "email=?", new String[]{email},
                                        null, null, null);

                                if (emailCursor != null && emailCursor.moveToFirst()) {
                                    emailRowId = emailCursor.getLong(0);
                                }
                            } catch (Exception ex) {
                                LOG.error(ex.toString(), null);
                            } finally {
                                if (emailCursor != null) {
                                    emailCursor.close();
                                }
                            }
                            userRowId = emailRowId;
                        }
                    }

                    // save it
                    cv.clear();
                    cv.put("user_id", userId);
                    cv.put("name", userName);
                    cv.put("email", email);
                    // A matched row is updated and kept. Otherwise a row is inserted only for
                    // someone other than the current user: with an email, it must differ from the
                    // account's email; without one, a user id must be set. A recipient with
                    // neither an id nor an email is skipped.
                    if (userRowId >= 0) {
                        db.update("user_info", cv, "rowid=?", new String[]{String.valueOf(userRowId)});
                        oldList.remove(userRowId);
                    } else if (userId != account.getUserId() && (email != null
                            ? !email.equals(account.getSessionInfo().getEmail()) : userId != -1)) {
                        userRowId = db.insertWithOnConflict("user_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    // create a shared notebook record
                    if (userRowId >= 0) {
                        cv.clear();
                        cv.put("notebook_guid", notebookGuid);
                        cv.put("user_row_id", userRowId);
                        db.insertWithOnConflict("shared_nb", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }

            // now delete any remaining
            for (long userRowId : oldList) {
                try {
                    db.delete("shared_nb", "notebook_guid=? AND user_row_id=?",
                            new String[]{notebookGuid, String.valueOf(userRowId)});
                } catch (Exception ex) {
                    LOG.error("Failed to remove revoked notebook sharing: " + ex.toString(), null);
                }
            }
        }

    }

}
