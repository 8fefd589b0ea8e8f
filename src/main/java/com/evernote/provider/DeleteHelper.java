/*
 * Deletes rows from an account's database for a content-provider-style URI. forAccount picks the
 * implementation: an open account gets a DatabaseDeleteHelper, and a closed one gets a shared
 * helper that only logs a warning and reports zero rows. The database helper maps the URI's match
 * code to a table and an optional clause, usually binding one value taken from the URI path. In
 * some cases it first removes thumbnails or resource files on disk. It then joins that clause with
 * the caller's and runs a single SQLiteDatabase.delete, though a few codes return early without
 * any table delete.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.File;

/**
 * Common delete operation implementation
 */
public abstract class DeleteHelper {
    /**
     * Shared by the no-op helper and the database helper nested below.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forClass(DeleteHelper.class);

    /**
     * Returns the number of rows removed; givenSelection and selectionArgs are the caller's own
     * WHERE clause and its '?' values, which implementations may join with a clause derived from
     * the URI.
     */
    abstract public int delete(Uri uri, String givenSelection, String[] selectionArgs);

    /** Another name of delete. */
    public int delete3(Uri uri, String givenSelection, String[] selectionArgs) {
        return delete(uri, givenSelection, selectionArgs);
    }

    /**
     * One stateless instance serves every closed account; it never touches storage and always
     * returns 0, so apart from the warning log it looks like a delete that matched nothing.
     */
    private static final DeleteHelper NO_OP_HELPER = new DeleteHelper() {
        @Override
        public int delete(Uri uri, String givenSelection, String[] selectionArgs) {
            LOG.warn("DeleteHelperNoOp.delete", null);
            return 0;
        }
    };

    /**
     * The open check happens once, here; a new DatabaseDeleteHelper with its own SelectionUtils is
     * built per call and does not recheck the account later.
     */
    public static DeleteHelper forAccount(@NonNull AbstractAccount account) {
        if (account.isOpen()) {
            return new DatabaseDeleteHelper(account, new SelectionUtils());
        } else {
            return NO_OP_HELPER;
        }
    }

    /**
     * Holds the account that supplies the database and file paths, plus the SelectionUtils used to
     * join the URI clause with the caller's clause.
     */
    private static final class DatabaseDeleteHelper extends DeleteHelper {
        private final AbstractAccount account;
        private final SelectionUtils selectionBuilder;


        DatabaseDeleteHelper(AbstractAccount account, SelectionUtils selectionBuilder) {
            this.account = account;

            this.selectionBuilder = selectionBuilder;
        }

        @Override
        public int delete(Uri uri, String givenSelection, String[] selectionArgs) {

            Evernote.getAppContext();

            SQLiteOpenHelper helper = null;
            // If the account cannot hand back its database helper, the failure is logged and 0 is
            // returned instead of an exception.
            try {
                helper = account.getDatabase();
            } catch (Exception e) {
                LOG.error("delete couldn't get DB helper", e);
                return 0;
            }
            SQLiteDatabase db = helper.getWritableDatabase();

            // Only this match code chooses the case below; a code with no case ends in
            // IllegalArgumentException, before any database change.
            int match = ObnevioProviderUris.uriMatcher.match(uri);

            // table used when a case does not name one
            String keyStr = "outbound_messages";
            // selection is the clause taken from the URI and innerSelection is the one value bound
            // to its '?'. Cases that build a finished clause through NoteQueryHelper or a filter
            // leave innerSelection null.
            String selection = null;
            String innerSelection = null;
            switch (match) {
                case 1000:
                case 1012:
                    keyStr = "notes";
                    break;
                case 1001:
                    // Path segment 1 supplies the guid; a URI with fewer than two segments makes
                    // List.get throw IndexOutOfBoundsException.
                    innerSelection = uri.getPathSegments().get(1);
                    keyStr = "notes";
                    selection = "guid=?";
                    break;
                case 1002:
                    keyStr = "tags_table";
                    // The tag clause arrives complete from NoteQueryHelper with the guid already
                    // in it, so no argument is prepended.
                    selection = NoteQueryHelper.tagsOfNote(uri.getPathSegments().get(1));
                    break;
                case 1008:
                case 5008:
                    innerSelection = uri.getPathSegments().get(1);
                    // The note's thumbnail goes before its snippet rows, and deleteThumbnail's
                    // boolean result is not used here. The linked cases further down pass true
                    // where these pass false.
                    ProviderUtils.deleteThumbnail(innerSelection, false, account);
                    keyStr = "snippets_table";
                    selection = "note_guid=?";
                    break;
                case 1009:
                case 5007:
                    // Only the thumbnail is removed and no table row; the count is 1 when
                    // deleteThumbnail reports success, else 0.
                    return ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), false, account) ? 1 : 0;
                case 1010:
                    innerSelection = uri.getPathSegments().get(1);
                    // The resource file for this note guid is deleted before its rows. Any
                    // exception is logged and the row delete still runs, and File.delete's own
                    // false result is not checked.
                    try {
                        File file = new File(
                                account.getLinkedNoteProvider().getResourcePath(innerSelection, false, false));
                        file.delete();
                    } catch (Exception e) {
                        LOG.error("delete error", e);
                    }
                    keyStr = "resources";
                    selection = "note_guid=?";
                    break;
                case 1013:
                    innerSelection = uri.getPathSegments().get(1);
                    keyStr = "notes";
                    // The clause is qualified as notes.guid while the delete still runs on notes,
                    // matching the same rows as the unqualified form in case 1001.
                    selection = "notes.guid=?";
                    break;
                case 1017:
                    keyStr = "note_attribs_map_data";
                    break;
                case 1030:
                    keyStr = "notes";
                    selection = "note_restrictions=0";
                    break;
                case 2000:
                    keyStr = "notebooks";
                    break;
                case 2001:
                    keyStr = "notebooks";
                    selection = "guid=?";
                    innerSelection = uri.getPathSegments().get(1);
                    break;
                case 2003:
                    keyStr = "notes";
                    selection = "notebook_guid=?";
                    innerSelection = uri.getPathSegments().get(1);
                    break;
                case 3000:
                    keyStr = "tags_table";
                    break;
                case 3001:
                    keyStr = "tags_table";
                    selection = "guid=?";
                    innerSelection = uri.getPathSegments().get(1);
                    break;
                case 3003:
                    keyStr = "notes";
                    selection = NoteQueryHelper.notesWithTag(uri.getPathSegments().get(1));
                    break;
                case 3007:
                    keyStr = "smart_tags_table";
                    break;
                case 4000:
                    keyStr = "saved_searches";
                    break;
                case 4001:
                    innerSelection = uri.getPathSegments().get(1);
                    keyStr = "saved_searches";
                    selection = "guid=?";
                    break;
                case 5000:
                    keyStr = "resources";
                    break;
                case 5001:
                    ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), false, account);

                    // The guid from the path is passed through EvernoteService.findUpdatedGuid
                    // before binding, while the thumbnail delete above uses the guid exactly as
                    // given.
                    innerSelection = EvernoteService.findUpdatedGuid(account, uri.getPathSegments().get(1), 0);
                    keyStr = "resources";
                    selection = "guid=?";
                    break;
                case 5006:
                    keyStr = "resource_app_data";
                    break;
                case 6000:
                    keyStr = "error_log_table";
                    break;
                case 8000:
                    keyStr = "snippets_table";
                    break;
                case 8001:
                    // removes the snippets of the linked notes that match the given selection
                    Cursor results = db.rawQuery("DELETE FROM snippets_table WHERE note_guid IN(SELECT guid FROM linked_notes WHERE "
                            + givenSelection + ")", selectionArgs);
                    if (results != null) {
                        results.moveToFirst();
                        results.close();
                    }
                    return 0;
                case 9000:
                    keyStr = "note_tag";
                    break;
                case 10001:
                    keyStr = "search_history";
                    break;
                case 10002:
                    keyStr = "search_definitions";
                    break;
                case 10003:
                    keyStr = "search_results";
                    break;
                case 11000:
                    keyStr = "guid_updates";
                    break;
                case 13000:
                    keyStr = "remote_notebooks";
                    break;
                case 13002:
                    keyStr = "remote_notebooks";
                    selection = "guid=?";
                    innerSelection = uri.getPathSegments().get(1);
                    break;
                case 13005:
                case 13012:
                    keyStr = "linked_notes";
                    break;
                case 13006:
                    keyStr = "linked_notes";
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "guid=?";
                    break;
                case 13013:
                    keyStr = "linked_notes";
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "linked_notes.guid=?";
                    break;
                case 13014:
                case 14008:
                    innerSelection = uri.getPathSegments().get(1);
                    ProviderUtils.deleteThumbnail(innerSelection, true, account);
                    keyStr = "snippets_table";
                    selection = "note_guid=?";
                    break;
                case 13015:
                case 14007:
                    return ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), true, account) ? 1 : 0;
                case 13016:
                    innerSelection = uri.getPathSegments().get(1);
                    try {
                        File file = new File(
                                account.getLinkedNoteProvider().getResourcePath(innerSelection, true, false));
                        file.delete();
                    } catch (Exception e) {
                        LOG.error(new StringBuilder("delete error").append(e.toString()).toString(), null);
                    }
                    keyStr = "linked_resources";
                    selection = "note_guid=?";
                    break;
                case 13018:
                    keyStr = "linked_tags_table";
                    break;
                case 13019:
                    keyStr = "linked_tags_table";
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "guid=?";
                    break;
                case 13023:
                    keyStr = "linked_note_attribs_map_data";
                    break;
                case 13028:
                    keyStr = "remote_notebooks";
                    // The filter is built from the session info and the last path segment read
                    // through Boolean.valueOf, which gives true only for "true" in any letter case
                    // and false for anything else. innerSelection stays null here.
                    selection = selectionBuilder.andSelection(
                            selectionBuilder.businessNotebookFilter(account.getSessionInfo(), Boolean.valueOf(uri.getLastPathSegment())),
                            null);
                    break;
                case 14000:
                    keyStr = "linked_resources";
                    break;
                case 14001:
                    ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), true, account);

                    innerSelection = EvernoteService.findUpdatedGuid(account, uri.getPathSegments().get(1), 0);
                    keyStr = "linked_resources";
                    selection = "guid=?";
                    break;
                case 14005:
                    keyStr = "linked_resource_app_data";
                    break;
                case 15000:
                    keyStr = "linked_note_tag";
                    break;
                case 16006:
                    keyStr = "linked_search_history";
                    break;
                case 18000:
                    keyStr = "usn_state";
                    break;
                case 18001:
                    keyStr = "sync_errors";
                    break;
                case 19000:
                    keyStr = "search_index";
                    break;
                case 21001:
                    keyStr = "shortcuts";
                    break;
                case 21002:
                    keyStr = "shortcuts_log";
                    break;
                case 22000:
                    // With a second path segment, only the thread with that id is deleted; with
                    // just one, every message_threads row matching the caller's selection is
                    // removed.
                    if (uri.getPathSegments().size() > 1) {
                        keyStr = "message_threads";
                        innerSelection = uri.getPathSegments().get(1);
                        selection = "message_threads.message_thread_id=?";
                    } else {
                        keyStr = "message_threads";
                    }
                    break;
                case 22001:
                    keyStr = "messages";
                    break;
                case 22002:
                    keyStr = "message_attachments";
                    break;
                case 22003:
                    keyStr = "message_thread_participants";
                    break;
                case 22007:
                    // keeps the default table
                    break;
                case 22008:
                    keyStr = "outbound_message_attachments";
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "outbound_message_id=?";
                    break;
                case 22009:
                    keyStr = "outbound_thread_contacts";
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "outbound_thread_id=?";
                    break;
                case 22015:
                    keyStr = "outbound_message_threads";
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "id=?";
                    break;
                case 22016:
                    keyStr = "user_profile";
                    break;
                case 22017:
                    keyStr = "shared_notes";
                    break;
                case 22019:
                    keyStr = "message_thread_changes";
                    break;
                case 22020:
                    keyStr = "outbound_message_thread_changes";
                    break;
                case 23002:
                    keyStr = "websocket";
                    break;
                case 24000:
                    keyStr = "co_space";
                    break;
                case 24001:
                    keyStr = "co_space_notebook";
                    break;
                case 24002:
                    keyStr = "co_space_note";
                    break;
                case 24003:
                    keyStr = "co_space_member";
                    break;
                // No table is named, so this id-based delete lands on the default
                // outbound_messages table set above the switch.
                case 220010:
                    innerSelection = uri.getPathSegments().get(1);
                    selection = "id=?";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // The URI clause is passed first to andSelection, and prependArg puts innerSelection
            // ahead of the caller's arguments to match. For example, a guid g and caller arguments
            // {a} bind as {g, a}.
            String qualifiedSelection = selectionBuilder.andSelection(selection, givenSelection);
            String[] args = SelectionUtils.prependArg(innerSelection, selectionArgs);

            // Returns SQLiteDatabase.delete's count of removed rows.
            return db.delete(keyStr, qualifiedSelection, args);
        }
    }
}
