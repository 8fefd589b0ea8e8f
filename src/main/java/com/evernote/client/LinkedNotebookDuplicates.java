/*
 * Keeps the linked-notebook rows that point at the same notebook_guid consistent between the
 * remote_notebooks table, which holds one master row per notebook, and the
 * duplicate_remote_notebooks table, which holds one row per linked notebook in the group. When a
 * second linked notebook arrives for a notebook already tracked, saveLinkedNotebookDuplicate
 * copies the existing master row into the duplicate table, stores the new row there, and then
 * updateMasterNotebook rebuilds the master row from the duplicate rows.
 * cleanUpRevokedLinkedNotebooks deletes revoked duplicate rows, then folds a lone survivor back
 * into the master row, recomputes the master from several survivors, or reports the linked
 * notebook for deletion. fillMissingData repairs duplicate rows that lack a share key or name,
 * using the service's shared notebook list. Those three writers each run inside a single SQLite
 * transaction, so an exception rolls back every step they took.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.notebook.NotebookScope;
import com.evernote.account.SharedNotebook;
import com.evernote.client.revoke.ManageRevokeResult;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.Query;
import com.evernote.sync.query.QueryResult;
import com.evernote.util.AppLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless holder: every method is static and the logger is the only field, so callers pass in
 * the account or database on each call.
 */
public class LinkedNotebookDuplicates {
    protected static final TaggedLogger log = TaggedLogger.forClass(LinkedNotebookDuplicates.class);

    /**
     * Counts the duplicate rows with this guid. When the count query yields no row the result
     * falls back to -1 and an IOException is thrown, so callers get an exception rather than
     * false.
     */
    private static boolean hasDuplicateRecord(SQLiteDatabase db, String guid) throws Exception {
        // Despite its name, usn holds the count(*) result here.
        int usn = QueryResult.wrap(Query.forTable("duplicate_remote_notebooks").select("count(*)").whereEquals("guid", guid).query(db))
                             .toOptional(CursorConverter.INTEGER_CONVERTER)
                             .orElse(-1);

        if (usn == -1) {
            throw new IOException("Something went wrong fetching the DLNB count for " + guid);
        }

        return usn > 0;
    }

    /**
     * Rebuilds the master remote_notebooks row for notebookGuid from its duplicate rows and
     * returns the master guid. A non-null values object is modified in place and every key in it
     * is written as well, so callers see the recomputed values afterwards. At least one duplicate
     * row is expected to exist, because the result of getLatestDuplicate is read without a null
     * check.
     */
    private static String updateMasterNotebook(AbstractAccount account, SQLiteDatabase db, String notebookGuid, @Nullable ContentValues values) throws Exception {
        if (values == null) {
            values = new ContentValues();
        }

        // Takes the row that sorts first by notebook_usn DESC, then usn DESC. For rows
        // (notebook_usn 5, usn 10) and (5, 12), the second one supplies share_name, stack, usn and
        // notebook_usn.
        DuplicateRecord highest = getLatestDuplicate(db, notebookGuid);
        log.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records", null);

        values.put("share_name", highest.shareName);
        values.put("stack", highest.stack);
        values.put("usn", highest.usn);
        values.put("notebook_usn", highest.notebookUsn);

        DuplicateRecord cachedSharePermissions = null;
        Cursor permissionsCursor = null;
        try {
            // Rows come in ascending usn order, and a row replaces the kept one only when it has
            // strictly fewer set bits. On a tie, the lowest-usn row therefore wins. Example:
            // permissions 0b0110 at usn 3, 0b0001 at usn 7 and 0b1000 at usn 9 keep the usn 7 row.
            permissionsCursor = Query.forTable("duplicate_remote_notebooks")
                                     .select("permissions", "share_key", "remote_source")
                                     .whereEquals("notebook_guid", notebookGuid)
                                     .setSortOrder("usn ASC")
                                     .query(db);

            if (permissionsCursor != null && permissionsCursor.moveToFirst()) {
                // max holds the permissions of the kept row. -1 means no row has been seen yet, so
                // the first row is always kept.
                int max = -1;

                do {
                    int perm = permissionsCursor.getInt(0);
                    String key = permissionsCursor.getString(1);
                    int source = permissionsCursor.getInt(2);

                    // keep the record with the fewest permission bits set
                    if (max == -1 || Integer.bitCount(perm) - Integer.bitCount(max) < 0) {
                        max = perm;

                        cachedSharePermissions = new DuplicateRecord();
                        cachedSharePermissions.permissions = perm;
                        cachedSharePermissions.shareKey = key;
                        cachedSharePermissions.remoteSource = source;
                    }
                } while (permissionsCursor.moveToNext());
            }


        } finally {
            if (permissionsCursor != null) {
                permissionsCursor.close();
            }
        }


        // With no duplicate rows, share_key, permissions and remote_source are left as the
        // caller's values supplied them.
        if (cachedSharePermissions != null) {
            values.put("share_key", cachedSharePermissions.shareKey);
            values.put("permissions", cachedSharePermissions.permissions);
            values.put("remote_source", cachedSharePermissions.remoteSource);
        }

        // guid is overwritten with the master guid so that a guid already in the caller's values
        // (saveLinkedNotebookDuplicate passes the incoming linked notebook's guid) cannot rename
        // the master row.
        final String masterGuid = account.getNotebookUtil().getLinkedNotebookGuid(notebookGuid);
        values.put("guid", masterGuid);
        db.update("remote_notebooks", values, "guid=?", new String[]{masterGuid});

        return masterGuid;
    }

    /**
     * Requires a logged-in account and throws IllegalStateException otherwise. Finds duplicate
     * rows with an empty share key or share name and refills them from listSharedNotebooks,
     * matching on the SharedNotebook guid. Then it recomputes the master row of each affected
     * notebook. The network call happens inside the transaction, so its failure rolls back
     * everything.
     */
    public static void fillMissingData(AbstractAccount accountInfo, EvernoteSession session, SyncConnection conn) throws Exception {
        log.debug("Running fillMissingDataHotFix", null);
        if (!AppLocator.accountManager().isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }

        SQLiteDatabase db = accountInfo.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            List<DuplicateRecord> records = QueryResult.wrap(Query.forTable("duplicate_remote_notebooks").query(db))
                                                       .toList(DuplicateRecord.CONVERTER);

            Set<String> questionableGuids = new HashSet<>();
            // This is a list, not a set, so a notebook with two incomplete rows is recomputed
            // twice. The second pass reads the same rows and writes the same values.
            ArrayList<String> affectedNotebooks = new ArrayList<>();

            for (DuplicateRecord record : records) {
                if (TextUtils.isEmpty(record.shareKey) || TextUtils.isEmpty(record.shareName)) {
                    questionableGuids.add(record.guid);
                    affectedNotebooks.add(record.notebookGuid);
                }
            }

            // Nothing to repair: the empty transaction is committed and the service is never
            // called.
            if (questionableGuids.isEmpty()) {
                db.setTransactionSuccessful();
                log.debug("Phew, nothing to do.", null);
                return;
            }

            ContentValues updater = new ContentValues();
            // A single-element argument array reused for every update inside the loop.
            String[] singler = new String[1];
            List<SharedNotebook> sharedNotebooks = conn.getClient().listSharedNotebooks(session.getAuthenticationToken());
            for (SharedNotebook sharedNotebook : sharedNotebooks) {
                String guid = sharedNotebook.getGuid();
                // Shared notebooks that match no incomplete row are ignored. Incomplete rows with
                // no matching shared notebook stay unchanged, but their notebooks are still
                // recomputed below.
                if (questionableGuids.contains(guid)) {
                    log.debug("Adding missing data for " + guid, null);
                    updater.clear();

                    updater.put("share_name", sharedNotebook.getShareName());
                    // The share key is taken from the shared notebook's global id, as
                    // saveLinkedNotebookDuplicate does with its RemoteNotebook.
                    updater.put("share_key", sharedNotebook.getSharedNotebookGlobalId());
                    updater.put("stack", sharedNotebook.getStack());
                    singler[0] = guid;
                    db.update("duplicate_remote_notebooks", updater, "guid=?", singler);
                }
            }

            // Runs only after every duplicate row has been repaired, so the latest-row and
            // fewest-permissions choices see the new values.
            for (String notebookGuid : affectedNotebooks) {
                // now that the DLNB records have been updated, make sure that the master
                // record points to the most current values
                log.debug("Re-evaluating master record " + notebookGuid, null);
                updateMasterNotebook(accountInfo, db, notebookGuid, null);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads all duplicate rows of one notebook, keyed by their guid. It returns an empty map when
     * there are none, and throws IllegalStateException when no account is logged in.
     */
    private static Map<String, DuplicateRecord> getDuplicatesByNotebook(SQLiteDatabase db, String notebookGuid) throws Exception {
        if (!AppLocator.accountManager().isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }

        Map<String, DuplicateRecord> result = new HashMap<>();

        Cursor c = null;

        try {
            c = Query.forTable("duplicate_remote_notebooks").whereEquals("notebook_guid", notebookGuid).query(db);
            if (c != null && c.moveToFirst()) {
                do {
                    DuplicateRecord record = new DuplicateRecord(c);
                    result.put(record.guid, record);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns the duplicate row with the highest notebook_usn, using usn to break ties, or null
     * when the notebook has no duplicate rows. saveLinkedNotebookDuplicate uses that null to mean
     * no duplicate group exists yet.
     */
    private static DuplicateRecord getLatestDuplicate(SQLiteDatabase db, String notebookGuid) throws Exception {
        DuplicateRecord result = null;
        if (!AppLocator.accountManager().isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }

        Cursor c = null;

        try {
            c = Query.forTable("duplicate_remote_notebooks")
                     .whereEquals("notebook_guid", notebookGuid)
                     .setSortOrder("notebook_usn DESC, usn DESC").query(db);

            if (c != null && c.moveToFirst()) {
                result = new DuplicateRecord(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Updates share_name and stack on an existing duplicate row only. It does nothing for a null
     * account or an untracked guid, and it does not recompute the master row. Every exception,
     * including a failed count, is logged and swallowed, so callers never learn of a failure.
     */
    public static void updateDuplicateShareInfo(AbstractAccount account, String guid, String shareName, String stack) {
        if (account == null) {
            return;
        }

        try {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

            if (hasDuplicateRecord(db, guid)) {
                ContentValues values = new ContentValues();
                values.put("share_name", shareName);
                values.put("stack", stack);
                db.update("duplicate_remote_notebooks", values, "guid=?", new String[]{guid});
            }

        } catch (Exception ex) {
            log.error(ex, null);
        }
    }

    /**
     * Returns the linked notebook guids the caller should delete, plus the guids of non-linked
     * remote notebooks for the affected notebooks. A null or empty list returns two empty lists
     * without opening the database.
     */
    public static ManageRevokeResult cleanUpRevokedLinkedNotebooks(AbstractAccount account, List<String> revokedLinkedNotebookGuids) throws Exception {
        if (revokedLinkedNotebookGuids != null && !revokedLinkedNotebookGuids.isEmpty()) {
            ArrayList<String> linkedNotebooksToDelete = new ArrayList<>();
            List<String> nonLinkedNotebooks = new ArrayList<>();
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();

            try {
                Map<String, String> guid2notebookGuid = new HashMap<>();
                for (String lnGuid : revokedLinkedNotebookGuids) {
                    // The notebook guid is looked up through the notebook util first. If that
                    // yields nothing, it falls back to the notebook_guid stored on a duplicate row
                    // with this guid.
                    String notebookGuid = account.getNotebookUtil().getNotebookGuid(lnGuid);

                    if (TextUtils.isEmpty(notebookGuid)) {
                        notebookGuid = QueryResult.wrap(Query.forTable("duplicate_remote_notebooks")
                                                             .select("notebook_guid")
                                                             .whereEquals("guid", lnGuid)
                                                             .query(db))
                                                  .toOptional(CursorConverter.STRING_CONVERTER)
                                                  .orElse(null);
                    }

                    if (TextUtils.isEmpty(notebookGuid)) {
                        log.debug("No notebook guid found for linkednotebook " + lnGuid + ". ", null);
                        // With no notebook guid, the linked notebook is listed for deletion only
                        // if the count is zero or below. Otherwise it is just logged and goes into
                        // neither result list.
                        if (account.getNotebookUtil().countNotesInNotebook(lnGuid, true, false) <= 0) {
                            log.debug("No notes have been synced, so the linked notebook is safe to delete = " + lnGuid, null);
                            linkedNotebooksToDelete.add(lnGuid);
                        } else {
                            log.error("Should not happen. No notebook guid was found but there were notes for this linked notebook = " + lnGuid, null);
                        }
                    } else {
                        guid2notebookGuid.put(lnGuid, notebookGuid);
                    }
                }

                log.debug("Find all remote notebooks that are NOT for LinkedNotebooks.", null);
                // The loop variable holds notebook guids, the values of guid2notebookGuid. For
                // each one, the guids of duplicate notebooks whose remote source is not the
                // linked-notebook scope are collected, blocking until the list is complete. This
                // happens before the delete below.
                for (String linkedNotebooksToDeleteGuid : guid2notebookGuid.values()) {
                    // get the notebooks of interest
                    nonLinkedNotebooks.addAll(account.getNotebookUtil()
                                                .observeDuplicateNotebooks(linkedNotebooksToDeleteGuid)
                                                .filter(new io.reactivex.functions.Predicate<RemoteNotebook>() {
                                                    @Override
                                                    public boolean test(RemoteNotebook rn) throws Exception {
                                                        return rn.getRemoteSource() != NotebookScope.LINKED_NOTEBOOK.getValue();
                                                    }
                                                })
                                                .map(new io.reactivex.functions.Function<RemoteNotebook, String>() {
                                                    @Override
                                                    public String apply(RemoteNotebook rn) throws Exception {
                                                        return rn.getGuid();
                                                    }
                                                })
                                                .toList()
                                                .blockingGet());
                }

                // Used only for the log message.
                String revokeChunk = TextUtils.join("\",\"", revokedLinkedNotebookGuids);
                log.debug("Managing revokes of " + revokeChunk, null);
                String[] revokeArgs = revokedLinkedNotebookGuids.toArray(new String[0]);
                // Builds one placeholder per guid: three guids give " IN (?,?,?)". The guids
                // themselves are bound as arguments.
                String con = " IN (" + TextUtils.join(",", Collections.nCopies(revokeArgs.length, "?")) + ")";
                int usnAffected = db.delete("duplicate_remote_notebooks", "guid" + con, revokeArgs);
                log.debug("Removed " + usnAffected + " DLNBs", null);

                // Keyed by notebook guid. The containsKey check evaluates each notebook once, even
                // when several revoked guids map to it. A notebook with no remaining rows is never
                // stored, so each revoked guid that points at it is added to the delete list.
                Map<String, Map<String, DuplicateRecord>> revokedDlnbs = new HashMap<>();
                for (String lnGuid : revokedLinkedNotebookGuids) {
                    String notebookGuid = guid2notebookGuid.get(lnGuid);

                    if (TextUtils.isEmpty(notebookGuid)) {
                        log.error("No notebook guid found for linkednotebook " + lnGuid, null);
                    } else if (!revokedDlnbs.containsKey(notebookGuid)) {
                        // fetch all DLNBs for this notebook (again)
                        Map<String, DuplicateRecord> remainingDlnbs = getDuplicatesByNotebook(db, notebookGuid);

                        // No rows left means every linked notebook in the group was revoked, so
                        // the revoked guid itself is handed back for deletion.
                        if (remainingDlnbs.isEmpty()) {
                            // if that returns an empty set, then mark it for wiping
                            log.debug("No DLNBs found for NB " + notebookGuid + ". This means all LinkedNotebooks pointing to this Notebook have been revoked. Let's add this to the \"wipe list\"", null);
                            linkedNotebooksToDelete.add(lnGuid);
                        } else {
                            // else, save dlnbs for later
                            log.debug("DLNBs remaining for " + notebookGuid, null);
                            revokedDlnbs.put(notebookGuid, remainingDlnbs);
                        }
                    }
                }

                // Only notebooks that still had rows after the delete are stored here. Their rows
                // are queried again for the consolidation.
                for (String notebookGuid : revokedDlnbs.keySet()) {
                    log.debug("There are still LinkedNotebooks remaining for this Notebook " + notebookGuid + ". Let's update our client DB accordingly...", null);
                    Map<String, DuplicateRecord> remainingDlnbs = getDuplicatesByNotebook(db, notebookGuid);

                    // With a single survivor, the whole row is written over the master, including
                    // its guid, so the master row takes on the survivor's identity. Local data
                    // still pointing at the old master guid is moved to the survivor's guid, and
                    // the now-redundant duplicate row is deleted, leaving no duplicates for the
                    // notebook.
                    if (remainingDlnbs.size() == 1) {
                        log.debug("only one DLNB remaining, let's remove it and move over all data to the master linked_notebook record", null);

                        // Read before the update below, because that update replaces the master
                        // row's guid, and reassignLinkedNotebookData needs the old one.
                        final String masterGuid = account.getNotebookUtil().getLinkedNotebookGuid(notebookGuid);
                        DuplicateRecord record = remainingDlnbs.values().iterator().next();
                        db.update("remote_notebooks", record.toContentValues(), "guid=?", new String[]{masterGuid});

                        // move all local data from masterGuid to the remaining record's guid
                        reassignLinkedNotebookData(db, masterGuid, record.guid);

                        db.delete("duplicate_remote_notebooks", "guid=?", new String[]{record.guid});
                    } else if (remainingDlnbs.size() > 1) {
                        log.debug("More than one DLNB left. Consolidate values into master record", null);

                        // if there are still LinkedNotebooks pointing at a Notebook, then update the values based on what is remaining
                        // get the latest record
                        Iterator<DuplicateRecord> dlnbIter = remainingDlnbs.values().iterator();
                        // Single pass over the survivors. latest replaces only on a strictly
                        // higher usn, so ties keep whichever row HashMap iteration produced first.
                        // leastPermissive replaces only on strictly fewer set bits. Unlike
                        // updateMasterNotebook, notebook_usn is neither compared nor written here.
                        DuplicateRecord latest = dlnbIter.next();
                        DuplicateRecord leastPermissive = latest;

                        while (dlnbIter.hasNext()) {
                            DuplicateRecord dupe = dlnbIter.next();
                            if (dupe.usn > latest.usn) {
                                latest = dupe;
                            }
                            if (Integer.bitCount(dupe.permissions) - Integer.bitCount(leastPermissive.permissions) < 0) {
                                leastPermissive = dupe;
                            }
                        }

                        // we have the latest record, update the master
                        ContentValues values = new ContentValues();
                        values.put("share_name", latest.shareName);
                        values.put("stack", latest.stack);
                        values.put("usn", latest.usn);
                        values.put("share_key", leastPermissive.shareKey);
                        values.put("permissions", leastPermissive.permissions);
                        values.put("remote_source", leastPermissive.remoteSource);
                        final String masterGuid = account.getNotebookUtil().getLinkedNotebookGuid(notebookGuid);
                        db.update("remote_notebooks", values, "guid=?", new String[]{masterGuid});
                    } else {
                        // Only reachable if the re-query finds no rows, since the earlier loop
                        // never stores an empty map.
                        log.error("coding error, remainingDlnbs.size() should not be 0", null);
                    }
                }

                db.setTransactionSuccessful();
                // The return happens inside try, so the finally block still ends the transaction,
                // committing because it was marked successful.
                return new ManageRevokeResult(linkedNotebooksToDelete, nonLinkedNotebooks);

            } finally {
                db.endTransaction();
            }
        }

        return new ManageRevokeResult(Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Repoints the linked_notebook_guid of rows in seven local tables from one linked notebook
     * guid to another. It opens no transaction of its own. Both callers invoke it inside theirs,
     * so a later failure rolls these updates back too.
     */
    private static void reassignLinkedNotebookData(SQLiteDatabase db, String currentLinkedNotebookGuid, String targetLinkedNotebookGuid) {
        // move all local data from currentLinkedNotebookGuid to targetLinkedNotebookGuid
        ContentValues values = new ContentValues();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("linked_resources", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});

        values.clear();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("linked_resource_app_data", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});

        values.clear();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("linked_tags_table", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});

        values.clear();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("linked_note_tag", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});

        values.clear();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("linked_notes", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});

        values.clear();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("linked_note_attribs_map_data", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});

        values.clear();
        values.put("linked_notebook_guid", targetLinkedNotebookGuid);
        db.update("shortcuts", values, "linked_notebook_guid=?", new String[]{currentLinkedNotebookGuid});
    }

    /**
     * plops values into the DLNB table. if this is the first DDNB record being inserted for a Notebook, then the master record in the remote_notebooks table must be copied
     */
    public static boolean saveLinkedNotebookDuplicate(AbstractAccount account, ContentValues values, RemoteNotebook rnb) throws
            Exception {
        // Returns true only after it has written the duplicate table and rebuilt the master row
        // itself. false tells the caller to insert or update remote_notebooks normally. A null
        // account or a missing required key returns false immediately.
        if (account == null || !values.containsKey("notebook_guid") || !values.containsKey("guid") || !values.containsKey("usn")
                || !values.containsKey("notebook_usn")) {
            return false;
        }

        String notebookGuid = values.getAsString("notebook_guid");
        String linkedNotebookGuid = values.getAsString("guid");
        // getAsInteger yields null when the key's value is null, and unboxing it into an int then
        // throws NullPointerException.
        int linkedNotebookUSN = values.getAsInteger("usn");

        if (TextUtils.isEmpty(notebookGuid)) {
            // no notebook guid, no nothing doing
            return false;
        } else {
            String clientNotebookGuid = null;
            if (!TextUtils.isEmpty(notebookGuid)) {
                // are we already tracking this LinkedNotebook?
                Cursor trackedGuidCursor = null;
                try {
                    // Finds, through the note provider, the guid of the linked notebook already
                    // stored for this notebook, using the first matching row only.
                    trackedGuidCursor = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                            new String[]{"guid"}
                            , "notebook_guid=?"
                            , new String[]{notebookGuid}
                            , null);

                    if (trackedGuidCursor != null && trackedGuidCursor.moveToFirst()) {
                        clientNotebookGuid = trackedGuidCursor.getString(0);
                    }
                } finally {
                    if (trackedGuidCursor != null) {
                        trackedGuidCursor.close();
                    }
                }
            }

            if (TextUtils.isEmpty(clientNotebookGuid)) {
                // if we're not already tracking this LinkedNotebook then we will just insert it as usual
                log.debug("No LinkedNotebook record in the client DB. No need to do anything. Caller will insert.", null);
                return false;
            } else {
                // we're now dealing with a LinkedNotebook that we're already tracking locally

                SQLiteDatabase dlnbDB = account.getDatabaseHelper().getWritableDatabase();
                dlnbDB.beginTransaction();
                try {

                    // Any duplicate row means the group has already been set up by an earlier
                    // call.
                    boolean hasExistingDupes = (getLatestDuplicate(dlnbDB, notebookGuid) != null);

                    if (!hasExistingDupes) {
                        log.debug("No duplicate LinkedNotebook records found on client DB", null);

                        // The same linked notebook is being updated and nothing else points at its
                        // notebook. The empty transaction is committed and the caller updates
                        // remote_notebooks itself.
                        if (clientNotebookGuid.equals(linkedNotebookGuid)) {
                            log.debug("current LinkedNotebook is the only LinkedNotebook, and this is an update. Caller will update.", null);
                            dlnbDB.setTransactionSuccessful();
                            return false;
                        } else {
                            log.debug("new LinkedNotebook encountered, and this is the first duplicate. Create a DLNB record for the LinkedNotebook we already have.", null);

                            // we need to create a duplicate record for the existing Linked notebook
                            Cursor masterCursor = null;
                            try {
                                // Copies the current master row into the duplicate table, so the
                                // group holds both the existing and the incoming linked notebook
                                // before the incoming one is added below. A failed insert is only
                                // logged and the method carries on.
                                masterCursor = Query.forTable("remote_notebooks")
                                                    .select("guid", "usn", "share_name", "share_key", "stack", "notebook_guid", "permissions", "remote_source", "notebook_usn")
                                                    .whereEquals("notebook_guid", notebookGuid)
                                                    .query(dlnbDB);
                                if (masterCursor != null && masterCursor.moveToFirst()) {
                                    ContentValues masterValues = new ContentValues();
                                    masterValues.put("guid", masterCursor.getString(0));
                                    masterValues.put("usn", masterCursor.getLong(1));
                                    masterValues.put("share_name", masterCursor.getString(2));
                                    masterValues.put("share_key", masterCursor.getString(3));
                                    masterValues.put("stack", masterCursor.getString(4));
                                    masterValues.put("notebook_guid", masterCursor.getString(5));
                                    masterValues.put("permissions", masterCursor.getInt(6));
                                    masterValues.put("remote_source", masterCursor.getInt(7));
                                    masterValues.put("notebook_usn", masterCursor.getInt(8));
                                    long result = dlnbDB.insert("duplicate_remote_notebooks", null, masterValues);
                                    if (result != -1) {
                                        log.debug("insert of copied DLNB record SUCCESS! guid=" + masterValues.get("guid"), null);
                                    } else {
                                        log.debug("insert of copied DLNB record failed! guid=" + masterValues.get("guid"), null);
                                    }
                                }
                            } finally {
                                if (masterCursor != null) {
                                    masterCursor.close();
                                }
                            }
                        }
                    }

                    // insert / update the DLNB record
                    // if we already have this record, we must ensure that the usn is not older than the LinkedNotebooks USN
                    final ContentValues dlnbValues = new ContentValues();
                    dlnbValues.put("guid", linkedNotebookGuid);
                    if (values.containsKey("share_name")) {
                        dlnbValues.put("share_name", values.getAsString("share_name"));
                    }
                    if (values.containsKey("share_key")) {
                        dlnbValues.put("share_key", values.getAsString("share_key"));
                    }
                    if (values.containsKey("stack")) {
                        dlnbValues.put("stack", values.getAsString("stack"));
                    }
                    dlnbValues.put("notebook_guid", values.getAsString("notebook_guid"));
                    dlnbValues.put("permissions", values.getAsInteger("permissions"));
                    dlnbValues.put("usn", linkedNotebookUSN);
                    dlnbValues.put("notebook_usn", values.getAsInteger("notebook_usn"));
                    Integer remoteSource = values.getAsInteger("remote_source");
                    if (remoteSource != null) {
                        dlnbValues.put("remote_source", remoteSource);
                    }

                    boolean dlnbExists = hasDuplicateRecord(dlnbDB, linkedNotebookGuid);

                    if (dlnbExists) {
                        // Reads the stored usn for comparison. It is -1 if no row can be read,
                        // which makes every incoming usn of 0 or more count as newer.
                        int dupeUsn = QueryResult.wrap(Query.forTable("duplicate_remote_notebooks")
                                                            .select("usn")
                                                            .whereEquals("guid", linkedNotebookGuid)
                                                            .query(dlnbDB))
                                                 .toOptional(CursorConverter.INTEGER_CONVERTER)
                                                 .orElse(-1);

                        // take the share info from the RemoteNotebook if the new USN is higher than the USN we already have saved
                        if (dupeUsn < linkedNotebookUSN) {
                            dlnbValues.put("share_key", rnb.getSharedNotebookGlobalId());
                            dlnbValues.put("share_name", rnb.getShareName());
                            dlnbValues.put("stack", rnb.getStack());
                        }
                        // The usn<=? guard makes stale input a no-op. Stored usn 20 with incoming
                        // 15 updates 0 rows. Incoming 20 updates the row, but keeps the caller's
                        // share values, because 20 is not below 20.
                        int updateCount = dlnbDB.update("duplicate_remote_notebooks", dlnbValues, "guid=? AND usn<=?", new String[]{linkedNotebookGuid, String.valueOf(linkedNotebookUSN)});

                        log.debug("DLNB record exists for " + linkedNotebookGuid + ". Updated " + updateCount + " DLNB record.", null);
                    } else {
                        log.debug("New LinkedNotebook encountered: " + linkedNotebookGuid + " -- Create a new DLNB record.", null);

                        // If either the share key or the share name is missing, all three share
                        // fields come from rnb, overriding any stack the caller gave.
                        if (!dlnbValues.containsKey("share_key") || !dlnbValues.containsKey("share_name")) {
                            // this is a new LinkedNotebook record, so we *must* have a fresh RemoteNotebook in order to
                            // populate the duplicates table
                            dlnbValues.put("share_key", rnb.getSharedNotebookGlobalId());
                            dlnbValues.put("share_name", rnb.getShareName());
                            dlnbValues.put("stack", rnb.getStack());
                        }

                        // insert
                        if (account.getNotebookUtil().exists(linkedNotebookGuid) && TextUtils.isEmpty(account.getNotebookUtil().getNotebookGuid(linkedNotebookGuid))) {
                            if (!TextUtils.isEmpty(clientNotebookGuid)) {
                                // we now know that we're saving a NEW linked notebook
                                // that points to an EXISTING notebook, and there is a
                                // pointer already stored locally.
                                // move any data associated with the NEW LinkedNotebook over to the one we already have stored.
                                final int noteCount = QueryResult.wrap(Query.forTable("linked_notes")
                                                                            .select("count(*)")
                                                                            .whereEquals("linked_notebook_guid", linkedNotebookGuid)
                                                                            .query(dlnbDB))
                                                                 .toOptional(CursorConverter.INTEGER_CONVERTER)
                                                                 .orElse(-1);

                                // A count of 0, or -1 when it cannot be read, means there is
                                // nothing to move.
                                if (noteCount > 0) {
                                    reassignLinkedNotebookData(dlnbDB, linkedNotebookGuid, clientNotebookGuid);
                                }

                                // delete the remote_notebooks record of the NEW LinkedNotebook
                                dlnbDB.delete("remote_notebooks", "guid=?", new String[]{linkedNotebookGuid});
                            }
                        }
                        // The insert result is not checked.
                        dlnbDB.insert("duplicate_remote_notebooks", null, dlnbValues);
                    }

                    // alter the main remote_notebooks record's USN to the highest USN of the group
                    log.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records", null);
                    // Passes the caller's values, so any other keys in them are also written to
                    // the master row. On return, that object holds the recomputed share, USN and
                    // permission fields.
                    final String updatedDefaultGuid = updateMasterNotebook(account, dlnbDB, notebookGuid, values);
                    log.debug("Updated the main record " + updatedDefaultGuid + " which represents LinkedNotebook with guid " + linkedNotebookGuid, null);


                    // Runs only for a nonzero business id that matches rnb's. By now
                    // updateMasterNotebook has overwritten values, so notebook_usn is the group's
                    // highest and permissions is the fewest-bits value, not the caller's
                    // originals. Both are copied to every duplicate row of the notebook.
                    if (account.info().getBusinessId() != 0 && account.info().getBusinessId() == rnb.getBusinessId()) {
                        log.debug("This is a business notebook. We always use the business auth token to get the Notebook " +
                                "and NotebookRestrictions anyways, so just update all the records with the new values.", null);
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("notebook_usn", values.getAsInteger("notebook_usn"));
                        updateValues.put("permissions", values.getAsInteger("permissions"));
                        dlnbDB.update("duplicate_remote_notebooks", updateValues, "notebook_guid=?", new String[]{notebookGuid});
                    }


                    dlnbDB.setTransactionSuccessful();

                    return true;

                } finally {
                    dlnbDB.endTransaction();
                }
            }
        }
    }

    /**
     * In-memory copy of one duplicate_remote_notebooks row. Fields mirror the table's columns.
     */
    private static class DuplicateRecord {
        String guid;
        String shareName;
        String shareKey;
        String stack;
        String notebookGuid;
        int permissions;
        int usn;
        int remoteSource;
        int notebookUsn;

        /**
         * Lets QueryResult.toList turn each cursor row into a record.
         */
        static CursorConverter<DuplicateRecord> CONVERTER = new CursorConverter<DuplicateRecord>() {
            @Nullable
            @Override
            public DuplicateRecord convert(@NonNull Cursor cursor) {
                return new DuplicateRecord(cursor);
            }
        };

        /**
         * Used by updateMasterNotebook to build a partial record holding only the
         * permission-related fields.
         */
        DuplicateRecord() {
        }

        /**
         * Reads columns by name, so the cursor must include all nine columns, as the
         * unrestricted-select queries in this class do.
         */
        DuplicateRecord(Cursor c) {
            guid = c.getString(c.getColumnIndex("guid"));
            shareName = c.getString(c.getColumnIndex("share_name"));
            shareKey = c.getString(c.getColumnIndex("share_key"));
            stack = c.getString(c.getColumnIndex("stack"));
            notebookGuid = c.getString(c.getColumnIndex("notebook_guid"));
            permissions = c.getInt(c.getColumnIndex("permissions"));
            usn = c.getInt(c.getColumnIndex("usn"));
            remoteSource = c.getInt(c.getColumnIndex("remote_source"));
            notebookUsn = c.getInt(c.getColumnIndex("notebook_usn"));
        }

        /**
         * Includes guid, so writing these values onto another row also changes that row's guid.
         * cleanUpRevokedLinkedNotebooks uses this to turn the master row into the surviving linked
         * notebook.
         */
        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("guid", guid);
            values.put("share_name", shareName);
            values.put("share_key", shareKey);
            values.put("stack", stack);
            values.put("notebook_guid", notebookGuid);
            values.put("permissions", permissions);
            values.put("usn", usn);
            values.put("remote_source", remoteSource);
            values.put("notebook_usn", notebookUsn);
            return values;
        }
    }

}
