/*
 * Account-scoped write access to the local SQLite database, selected by content URI. create
 * returns an AccountWriteHelper for an open account and otherwise one shared instance whose
 * methods only log a warning and return 0, null or a completed Completable. AccountWriteHelper
 * maps the URI's matcher code to a table name, sometimes filling a foreign-key column from the URI
 * path, and then inserts, bulk-inserts, upserts, replaces or updates rows through the account's
 * writable database. Only upsert and insertOrReplace notify content observers, and only for the
 * current account. updateLastViewed is built on update and runs on the io scheduler.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.BroadcastUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.common.clock.Clock;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.UsnStore;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppLocator;
import com.evernote.util.UniqueIdGenerator;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public abstract class WriteHelper {
    /**
     * Shared by the no-op instance and AccountWriteHelper for their warnings and failure logs.
     */
    protected static final TaggedLogger logger = TaggedLogger.forClass(WriteHelper.class);

    /**
     * One stateless instance shared by every closed account; no method touches a database or
     * throws, and each returns 0, null or an already-completed Completable.
     */
    private static final WriteHelper noOpHelper = new WriteHelper() {
        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
            logger.warn("Called on no-op write helper", (Throwable) null);
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            logger.warn("Called on no-op write helper", (Throwable) null);
            return null;
        }

        @Override
        public void upsert(ContentValues values, Uri destinationUri, String... uniqueColumns) throws Exception {
            logger.warn("Called on no-op write helper", (Throwable) null);
        }

        @Override
        public void insertOrReplace(ContentValues values, Uri destinationUri) throws Exception {
            logger.warn("Called on no-op write helper", (Throwable) null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException {
            logger.warn("Called on no-op write helper", (Throwable) null);
            return 0;
        }

        @Override
        public Completable updateLastViewed(String linkedGuid, String noteGuid) {
            logger.warn("Called on no-op write helper", (Throwable) null);
            return Completable.complete();
        }
    };

    /**
     * Account state is checked only here, at creation; an AccountWriteHelper made for an open
     * account keeps calling that account's getDatabase afterwards.
     */
    public static WriteHelper create(@NonNull AbstractAccount account, Clock clock) {
        return account.isOpen() ? new AccountWriteHelper(account, clock) : noOpHelper;
    }

    /**
     * Returns how many rows were written; the no-op instance always returns 0.
     */
    public abstract int bulkInsert(Uri uri, @NonNull ContentValues[] values);

    /**
     * Returns a URI for the new row, or null when nothing was inserted or no database was
     * available.
     */
    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract void upsert(ContentValues values, Uri destinationUri, String... uniqueColumns) throws Exception;

    /**
     * Conflicts are settled by the table's own unique constraints, unlike upsert, which matches on
     * the columns the caller names.
     */
    public abstract void insertOrReplace(ContentValues values, Uri destinationUri) throws Exception;

    /** Same as {@link #upsert}: the row that matches the unique columns is replaced, or inserted. */
    public void replace(ContentValues values, Uri destinationUri, String... uniqueColumns) throws Exception {
        upsert(values, destinationUri, uniqueColumns);
    }

    /**
     * Returns the number of rows changed; callers can add their own selection on top of any filter
     * the URI itself implies.
     */
    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException;

    /**
     * The returned Completable must be subscribed before any write happens.
     */
    public abstract Completable updateLastViewed(String linkedGuid, String noteGuid);

    /**
     * Implementation bound to one account's SQLite database. Table names are resolved from the
     * content URI through ObnevioProviderUris.uriMatcher.
     */
    private static final class AccountWriteHelper extends WriteHelper {
        private final AbstractAccount account;
        /**
         * Used only by update, to merge URI filters with caller selections and to build the
         * linked-notebook filter for code 13028.
         */
        private final SelectionUtils selectionHelper;
        /**
         * Supplies the timestamps written to sent_at on outbound inserts and to last_viewed.
         */
        private final Clock clock;

        AccountWriteHelper(AbstractAccount account, Clock clock) {
            this.account = account;
            this.selectionHelper = new SelectionUtils();
            this.clock = clock;
        }

        /**
         * Retrieve table name that corresponds to the provided URI.
         *
         * @param uri URI that points to internal data.
         * @return Internal table name.
         */
        private String tableNameFor(final Uri uri, final ContentValues values) {
            final String table;
            // uriMatcher turns the URI into an integer code; any code not listed below falls to
            // default and throws IllegalArgumentException, so callers get an exception rather than
            // a write to a wrong table.
            final int uriId = ObnevioProviderUris.uriMatcher.match(uri);
            switch (uriId) {
                // Several codes share a table: 1000, 1012 and 1030 all resolve to notes, just as
                // 13000 and 13028 both resolve to remote_notebooks.
                case 1000:
                case 1012:
                case 1030:
                    table = "notes";
                    break;
                case 1017:
                    table = "note_attribs_map_data";
                    break;
                case 2000:
                    table = "notebooks";
                    break;
                case 3000:
                    table = "tags_table";
                    break;
                case 3007:
                    table = "smart_tags_table";
                    break;
                case 4000:
                    table = "saved_searches";
                    break;
                case 5000:
                    table = "resources";
                    break;
                case 5006:
                    table = "resource_app_data";
                    break;
                case 6000:
                    table = "error_log_table";
                    break;
                case 8000:
                    table = "snippets_table";
                    break;
                case 9000:
                    table = "note_tag";
                    break;
                case 10001:
                    table = "search_history";
                    break;
                case 10002:
                    table = "search_definitions";
                    break;
                case 10003:
                    table = "search_results";
                    break;
                case 11000:
                    table = "guid_updates";
                    break;
                case 13000:
                case 13028:
                    table = "remote_notebooks";
                    break;
                case 13005:
                    table = "linked_notes";
                    break;
                case 13018:
                    table = "linked_tags_table";
                    break;
                case 13023:
                    table = "linked_note_attribs_map_data";
                    break;
                case 14000:
                    table = "linked_resources";
                    break;
                case 14005:
                    table = "linked_resource_app_data";
                    break;
                case 15000:
                    table = "linked_note_tag";
                    break;
                case 16006:
                    table = "linked_search_history";
                    break;
                case 18000:
                    table = "usn_state";
                    break;
                case 18001:
                    table = "sync_errors";
                    break;
                case 19000:
                    table = "search_index";
                    break;
                case 21001:
                    table = "shortcuts";
                    break;
                case 21002:
                    table = "shortcuts_log";
                    break;
                case 22000:
                    table = "message_threads";
                    break;
                case 22001:
                    table = "messages";
                    break;
                case 22002:
                    table = "message_attachments";
                    break;
                case 22003:
                    table = "message_thread_participants";
                    break;
                case 22005:
                    table = "identities";
                    break;
                case 22007:
                    table = "outbound_messages";
                    break;
                case 22008:
                    // Side effect: segment 1 of the path is parsed as a base-10 long and stored in
                    // values as the parent key, so a segment "42" sets outbound_message_id to 42.
                    // values must be non-null for this code, and a non-numeric segment throws
                    // NumberFormatException.
                    values.put("outbound_message_id", Long.parseLong(uri.getPathSegments().get(1), 10));
                    table = "outbound_message_attachments";
                    break;
                case 22009:
                    // Same pattern as 22008: path segment 1, parsed as a base-10 long, is written
                    // into values as outbound_thread_id before the table name is returned.
                    values.put("outbound_thread_id", Long.parseLong(uri.getPathSegments().get(1), 10));
                    table = "outbound_thread_contacts";
                    break;
                case 22014:
                    table = "outbound_message_threads";
                    break;
                case 22016:
                    table = "user_profile";
                    break;
                case 22017:
                    table = "shared_notes";
                    break;
                case 22019:
                    table = "message_thread_changes";
                    break;
                case 22020:
                    table = "outbound_message_thread_changes";
                    break;
                case 23002:
                    table = "websocket";
                    break;
                case 24000:
                    table = "co_space";
                    break;
                case 24001:
                    table = "co_space_notebook";
                    break;
                case 24002:
                    table = "co_space_note";
                    break;
                case 24003:
                    table = "co_space_member";
                    break;
                default:
                    // Reached for every code not listed, including a URI the matcher does not
                    // recognise at all.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            return table;
        }

        /**
         * Insert a new row to given table.
         *
         * @param db          Database that table belongs to.
         * @param values      Values to insert.
         * @param table       Name of the table.
         * @param allowUpsert Whether conflicting rows are replaced instead of a plain insert.
         * @return Row ID of inserted record or -1 if insert failed.
         */
        private long insertRow(final SQLiteDatabase db,
                               final ContentValues values,
                               final String table,
                               final boolean allowUpsert) {
            // Declared outside the try so the finally block can close it; if the constructor
            // throws, it stays null and close is skipped.
            DatabaseUtils.InsertHelper insertHelper = null;
            try {
                insertHelper = new DatabaseUtils.InsertHelper(db, table);
                if (allowUpsert) {
                    // replace issues INSERT OR REPLACE, so a row clashing on a unique key is
                    // deleted and written again; insert leaves the existing row and yields -1 on
                    // conflict.
                    return insertHelper.replace(values);
                } else {
                    return insertHelper.insert(values);
                }
            } finally {
                if (insertHelper != null) {
                    // Closing in finally releases the compiled statement on both return paths and
                    // when replace or insert throws.
                    insertHelper.close();
                }
            }
        }

        /**
         * Do a bulk insert to the database that account belongs to. The rows are written inside a single
         * transaction.
         *
         * @param uri    URI that points to internal data.
         * @param values Values to insert.
         * @return Number of records inserted.
         */
        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
            SQLiteOpenHelper helper;
            try {
                // Failure to obtain the database helper is logged and reported as 0 rows inserted
                // instead of being thrown.
                helper = account.getDatabase();
            } catch (Exception e) {
                logger.error("bulkInsert couldn't get DB helper", e);
                return 0;
            }

            SQLiteDatabase db = helper.getWritableDatabase();
            // The table is resolved once, with null values, so every entry of the array goes to
            // the same table; resolving it before the transaction means an unknown URI throws
            // before any transaction is opened.
            DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, tableNameFor(uri, null));

            int numInserted = 0;
            // All rows share one transaction; if anything throws before setTransactionSuccessful,
            // endTransaction rolls every row back.
            db.beginTransaction();
            try {
                for (ContentValues _value : values) {
                    // replace returns the new row id or -1, and only non-negative ids are counted,
                    // so five values with one failed row give 4.
                    if (insertHelper.replace(_value) >= 0) {
                        ++numInserted;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                // The helper is closed before the transaction ends, on the success path and on the
                // exception path alike.
                insertHelper.close();
                db.endTransaction();
            }

            return numInserted;
        }

        /**
         * Write a record to the database that account belongs to.
         *
         * @param uri    URI that points to internal data.
         * @param values Values to insert.
         * @return An URI that points to inserted record or {@code null} if insert failed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            SQLiteOpenHelper helper;
            try {
                // As in bulkInsert, a missing database helper is logged and turned into a null
                // result.
                helper = account.getDatabase();
            } catch (Exception e) {
                logger.error("insert couldn't get DB helper", e);
                return null;
            }

            SQLiteDatabase db = helper.getWritableDatabase();
            // Read before tableNameFor touches values; when present, this guid becomes the last
            // segment of the returned URI.
            final String guid = values.getAsString("guid");
            final String table = tableNameFor(uri, values);

            Evernote.getAppContext();

            // The URI is matched a second time here, after tableNameFor, only to pick the insert
            // strategy.
            final int matchId = ObnevioProviderUris.uriMatcher.match(uri);
            long retId;
            // Codes 22007 and 22020 get a generated id, a sent_at from the clock unless the caller
            // set one, and the current max message event id, and are written with plain insert so
            // an existing id is never overwritten.
            if (matchId == 22007 || matchId == 22020) {
                values.put("id", UniqueIdGenerator.nextId(account));
                if (!values.keySet().contains("sent_at")) {
                    values.put("sent_at", clock.now());
                }
                values.put("event_id", UsnStore.getMaxMessageEventId(account));
                retId = insertRow(db, values, table, false);
                if (retId == -1) {
                    // The generated id may already be in use; reset the counter and try once more.
                    db.beginTransaction();
                    try {
                        UniqueIdGenerator.resetCounter();
                        values.put("id", UniqueIdGenerator.nextId(account));
                        retId = insertRow(db, values, table, false);
                        if (retId != -1) {
                            // A success after the reset is reported as an exception, but the row
                            // stays and the transaction is still committed.
                            ErrorReporter.reportException(new IllegalStateException("outbound msg / msg thread change may have been inserted outside of EvernoteProvider"));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            } else {
                // All other tables use replace, so a row with a clashing unique key is overwritten
                // rather than rejected.
                retId = insertRow(db, values, table, true);
            }

            Uri newUri = null;
            // Only positive row ids yield a URI: with a guid "abc" the result is the given URI
            // followed by /abc, otherwise by the row id, such as /42; a result of -1 gives null.
            if (retId > 0 && guid != null) {
                newUri = Uri.parse(uri + "/" + guid);
            } else if (retId > 0) {
                newUri = Uri.parse(uri + "/" + retId);
            }

            return newUri;
        }

        /**
         * Upsert {@code values} to a table that corresponds to {@code uri}. To detect if a record conflicts with
         * an another record both in the database and {@code values}, pass {@code uniqueColumns}. If any such
         * record exists, it is updated with the new values inside {@code values}, otherwise a new row is inserted.
         *
         * @param values        Values to upsert.
         * @param uri           URI that points to internal data.
         * @param uniqueColumns List of columns used for checking if there exists a conflicting record.
         */
        @Override
        public void upsert(ContentValues values, Uri uri, String... uniqueColumns) throws Exception {
            // Resolved first, so an unknown URI throws before any selection is built or
            // transaction opened.
            String table = tableNameFor(uri, values);

            final String selection;
            final String[] selectionArgs;
            {
                StringBuilder selectionBuilder = new StringBuilder();
                // Each unique column becomes column=? in order, joined by AND, with its value from
                // values as the matching argument; columns guid and usn give "guid=? AND usn=?"
                // with the two values read as strings.
                if (uniqueColumns.length > 0) {
                    selectionArgs = new String[uniqueColumns.length];
                    selectionArgs[0] = values.getAsString(uniqueColumns[0]);
                    selectionBuilder.append(uniqueColumns[0]);
                    selectionBuilder.append("=?");
                    for (int i = 1; i < uniqueColumns.length; ++i) {
                        selectionBuilder.append(" AND ");
                        selectionBuilder.append(uniqueColumns[i]);
                        selectionBuilder.append("=?");
                        selectionArgs[i] = values.getAsString(uniqueColumns[i]);
                    }
                    selection = selectionBuilder.toString();
                } else {
                    // With no unique columns the selection is null, so the update below targets
                    // every row of the table and the insert runs only when the table has no rows.
                    selection = null;
                    selectionArgs = null;
                }
            }

            // Unlike insert, bulkInsert and update, a failure to get the database is not caught
            // here and reaches the caller.
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            db.beginTransaction();
            try {
                // Update first; the insert runs only when no row matched. CONFLICT_ABORT makes a
                // constraint violation in either step throw, and the transaction is then rolled
                // back.
                if (db.updateWithOnConflict(table, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_ABORT) == 0) {
                    db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_ABORT);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Observers are notified only after the transaction has ended, and only when this
            // helper's account is the current one.
            if (account.equals(AppLocator.accountManager().getCurrentAccount())) {
                Evernote.getAppContext().getContentResolver().notifyChange(uri, null);
            }
        }

        @Override
        public void insertOrReplace(ContentValues values, Uri uri) throws Exception {
            // Like upsert, an unknown URI throws here before the database is touched.
            final String table = tableNameFor(uri, values);
            // SQLiteDatabase.replace settles conflicts through the table's unique constraints and
            // returns -1 on failure rather than throwing; that result is ignored here.
            account.getDatabase().getWritableDatabase().replace(table, null, values);
            // Notification follows the same current-account rule as upsert.
            if (account.equals(AppLocator.accountManager().getCurrentAccount())) {
                Evernote.getAppContext().getContentResolver().notifyChange(uri, null);
            }
        }

        /**
         * Update a record in the database that account belongs to.
         *
         * @param uri           URI that points to internal data.
         * @param values        Values to update.
         * @param selection     See {@link SQLiteDatabase#update(String, ContentValues, String, String[])}.
         * @param selectionArgs See {@link SQLiteDatabase#update(String, ContentValues, String, String[])}.
         * @return Number of rows affected.
         * @throws SQLException Thrown when SQLite fails to complete operation.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException {
            // The switch fills table, plus an optional URI-derived filter in where and its single
            // argument in whereArg, which are later merged with the caller's selection.
            String table = null;
            String where = null;
            String whereArg = null;
            // Codes 21005 and 21006 set shiftShortcuts instead of a table; shortcutOrder holds the
            // step, where 0 means the default of 1.
            boolean shiftShortcuts = false;
            int shortcutOrder = 0;

            SQLiteOpenHelper helper;
            try {
                // Failure to get the database helper is logged and returned as 0 rows changed.
                helper = account.getDatabase();
            } catch (Exception e) {
                logger.error("update couldn't get DB helper", e);
                return 0;
            }

            SQLiteDatabase db = helper.getWritableDatabase();

            // Codes here differ from tableNameFor: item URIs such as 1001 or 2001 are accepted
            // only by update, and they add a filter taken from the path.
            final int matchId = ObnevioProviderUris.uriMatcher.match(uri);
            switch (matchId) {
                case 1000:
                case 1016:
                    table = "notes";
                    break;
                case 1001:
                case 1031:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "notes";
                    break;
                case 1002:
                    table = "tags_table";
                    where = NoteQueryHelper.tagsOfNote(uri.getPathSegments().get(1));
                    break;
                case 1010:
                    where = "note_guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "resources";
                    break;
                case 1012:
                    table = "notes";
                    break;
                case 1013:
                    where = "notes.guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "notes";
                    break;
                case 1017:
                    table = "note_attribs_map_data";
                    break;
                case 1028:
                    // Code 1028 applies the same values and selection to notes and to linked_notes
                    // and returns the sum, so 2 and 1 matching rows return 3; the two updates
                    // share no transaction.
                    return db.update("notes", values, selection, selectionArgs)
                            + db.update("linked_notes", values, selection, selectionArgs);
                case 2000:
                    table = "notebooks";
                    break;
                case 2001:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "notebooks";
                    break;
                case 2003:
                    where = "notebook_guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "notes";
                    break;
                case 3000:
                    table = "tags_table";
                    break;
                case 3001:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "tags_table";
                    break;
                case 3003:
                    where = NoteQueryHelper.notesWithTag(uri.getPathSegments().get(1));
                    table = "notes";
                    break;
                case 3007:
                    table = "smart_tags_table";
                    break;
                case 4000:
                    table = "saved_searches";
                    break;
                case 4001:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "saved_searches";
                    break;
                case 5000:
                    table = "resources";
                    break;
                case 5001:
                    table = "resources";
                    where = "guid=?";
                    // The path segment is passed through the resource-guid lookup with 0, and its
                    // result, not the raw segment, is bound as the argument.
                    whereArg = EvernoteService.getResourceGuid(account, uri.getPathSegments().get(1), 0);
                    break;
                case 5006:
                    table = "resource_app_data";
                    break;
                case 6000:
                    table = "error_log_table";
                    break;
                case 8000:
                    table = "snippets_table";
                    break;
                case 9000:
                    table = "note_tag";
                    break;
                case 10001:
                    table = "search_history";
                    break;
                case 10002:
                    table = "search_definitions";
                    break;
                case 10003:
                    table = "search_results";
                    break;
                case 11000:
                    table = "guid_updates";
                    break;
                case 13000:
                    table = "remote_notebooks";
                    break;
                case 13002:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "remote_notebooks";
                    break;
                case 13005:
                case 13020:
                    table = "linked_notes";
                    break;
                case 13006:
                case 16008:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "linked_notes";
                    break;
                case 13012:
                    table = "linked_notes";
                    break;
                case 13013:
                    where = "linked_notes.guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "linked_notes";
                    break;
                case 13016:
                    where = "note_guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "linked_resources";
                    break;
                case 13018:
                    table = "linked_tags_table";
                    break;
                case 13019:
                    where = "guid=?";
                    whereArg = uri.getPathSegments().get(1);
                    table = "linked_tags_table";
                    break;
                case 13023:
                    table = "linked_note_attribs_map_data";
                    break;
                case 13028:
                    where = selectionHelper.andSelection(selectionHelper.linkedNotebookFilter(
                            account.getSessionInfo(), Boolean.valueOf(uri.getLastPathSegment())), null);
                    table = "remote_notebooks";
                    break;
                case 14000:
                    table = "linked_resources";
                    break;
                case 14001:
                    table = "linked_resources";
                    where = "guid=?";
                    whereArg = EvernoteService.getResourceGuid(account, uri.getPathSegments().get(1), 0);
                    break;
                case 14005:
                    table = "linked_resource_app_data";
                    break;
                case 15000:
                    table = "linked_note_tag";
                    break;
                case 16001:
                    table = "linked_tags_table";
                    where = NoteQueryHelper.tagsOfLinkedNote(uri.getPathSegments().get(1));
                    break;
                case 18000:
                    table = "usn_state";
                    break;
                case 18001:
                    table = "sync_errors";
                    break;
                case 19000:
                    table = "search_index";
                    break;
                case 21001:
                    table = "shortcuts";
                    break;
                case 21002:
                    table = "shortcuts_log";
                    break;
                case 21005:
                    // No table is set; control goes to the shortcut-shift branch below with the
                    // default step of 1.
                    shiftShortcuts = true;
                    break;
                case 21006:
                    shiftShortcuts = true;
                    // A step of -1 moves matching shortcuts down by one instead of up.
                    shortcutOrder = -1;
                    break;
                case 22000:
                    table = "message_threads";
                    break;
                case 22001:
                    table = "messages";
                    break;
                case 22003:
                    table = "message_thread_participants";
                    break;
                case 22005:
                    table = "identities";
                    break;
                case 22007:
                    table = "outbound_messages";
                    break;
                case 22008:
                    table = "outbound_message_attachments";
                    where = "outbound_message_id=?";
                    whereArg = uri.getPathSegments().get(1);
                    break;
                case 22015:
                    table = "outbound_message_threads";
                    where = "id=?";
                    whereArg = uri.getPathSegments().get(1);
                    break;
                case 22016:
                    table = "user_profile";
                    break;
                case 22017:
                    table = "shared_notes";
                    break;
                case 22019:
                    table = "message_thread_changes";
                    break;
                case 22020:
                    table = "outbound_message_thread_changes";
                    break;
                case 23002:
                    table = "websocket";
                    break;
                case 24000:
                    table = "co_space";
                    break;
                case 24001:
                    table = "co_space_notebook";
                    break;
                case 24002:
                    table = "co_space_note";
                    break;
                case 24003:
                    table = "co_space_member";
                    break;
                // This code selects one outbound message by its id, taken from path segment 1.
                case 220010:
                    table = "outbound_messages";
                    where = "id=?";
                    whereArg = uri.getPathSegments().get(1);
                    break;
                default:
                    // Any code not listed above, including ones that tableNameFor accepts for
                    // inserts, throws here.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            if (shiftShortcuts) {
                // shift the order of the shortcuts by the given step, 1 by default
                String sql = "UPDATE shortcuts SET shortcut_order=shortcut_order+" + (0 != shortcutOrder ? shortcutOrder : 1);
                // With an empty or null selection there is no WHERE clause, so every shortcut row
                // is shifted.
                if (!TextUtils.isEmpty(selection)) {
                    sql = sql + " WHERE " + selection;
                }

                Cursor cursor = null;
                try {
                    // The UPDATE runs through a compiled statement, and selection is appended directly into
                    // the SQL text. Values are ignored on this path.
                    SQLiteStatement statement = db.compileStatement(sql);
                    try {
                        // Each selectionArgs entry is bound as a string to the ? marks in the
                        // selection, in order, and the number of changed rows is returned.
                        statement.bindAllArgsAsStrings(selectionArgs);
                        return statement.executeUpdateDelete();
                    } finally {
                        // The compiled statement is closed even when execution throws.
                        statement.close();
                    }
                } finally {
                    if (null != cursor) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // The URI filter and its argument are merged with the caller's selection and
                // arguments through SelectionUtils before the update runs.
                final String extraSelection = selectionHelper.andSelection(where, selection);
                final String[] extraArgs = SelectionUtils.prependArg(whereArg, selectionArgs);
                int rc = 0;
                try {
                    rc = db.update(table, values, extraSelection, extraArgs);
                } catch (SQLException ex) {
                    // The failing table and merged selection are always logged; outside custom
                    // builds the full values and arguments are added, while custom builds log only
                    // their sizes, with -1 standing for null.
                    String msg = "Failed to update Table:" + table + " Where: " + extraSelection;
                    if (!Evernote.isCustomBuild()) {
                        msg += " Values:" + values + " Args: " + (extraArgs == null ? "null" : Arrays.asList(extraArgs));
                        logger.error(msg, (Throwable) ex);
                    } else {
                        msg += " Values len:" + (values == null ? "-1" : values.size());
                        msg += " Args len: " + (extraArgs == null ? "-1" : extraArgs.length);
                        logger.error(msg, (Throwable) ex);
                    }
                    // After logging, the original SQLException is rethrown, so the caller still
                    // sees the failure.
                    throw ex;
                }
                return rc;
            }
        }

        /**
         * Update record's last viewed datetime column with the current time of the clock, wait a second,
         * broadcast that the recent notes changed and log the end event to the app indexer.
         *
         * @param linkedGuid Linked notebook GUID.
         * @param noteGuid   Note GUID.
         * @return A completable that runs on a background scheduler.
         */
        @Override
        public Completable updateLastViewed(final String linkedGuid, final String noteGuid) {
            // A null or empty noteGuid gives an already-completed Completable, with no write, no
            // broadcast and no index call.
            if (TextUtils.isEmpty(noteGuid)) {
                return Completable.complete();
            } else {
                // fromAction defers all of this work until subscription, and subscribeOn moves it
                // to the io scheduler, so the one-second sleep never blocks the caller's thread.
                return Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Read once, so the same timestamp is written whichever branch runs.
                        long currentTimeMillis = AccountWriteHelper.this.clock.now();
                        // A non-null linkedGuid, even an empty one, sends the update to the
                        // linked-notes URI; its value is otherwise used only as the linked flag
                        // passed to logEnd.
                        if (linkedGuid != null) {
                            ContentValues values = new ContentValues();
                            values.put("last_viewed", currentTimeMillis);
                            // The note is matched by guid through this helper's own update; the
                            // returned row count is ignored, so an unknown guid still leads to the
                            // broadcast below.
                            AccountWriteHelper.this.update(NoteProviderUris.LinkedNotes.linkedNotes, values, "guid =? ", new String[]{noteGuid});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("last_viewed", currentTimeMillis);
                            AccountWriteHelper.this.update(NoteProviderUris.Notes.notes, values, "guid =? ", new String[]{noteGuid});
                        }
                        // Wait before pushing the event to listeners.
                        Thread.sleep(1000);
                        // Sent after the sleep, whether or not the update matched any row.
                        Intent intent = new Intent("com.obnevio.voicenote.action.ACTION_RECENT_NOTES_CHANGED");
                        BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
                        // logEnd receives the account, the note guid and whether the note is
                        // linked, taken from linkedGuid being non-null.
                        AppIndexUtil.getIndexer().logEnd(
                                account, noteGuid, linkedGuid != null);
                    }
                }).subscribeOn(Schedulers.io()).onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable exc) throws Exception {
                        // Returning true turns any error, including an interrupted sleep or a
                        // failed update, into normal completion after logging, so subscribers
                        // never see an error.
                        logger.error("updateLastViewed() error:", exc);
                        return true;
                    }
                });
            }
        }
    }
}
