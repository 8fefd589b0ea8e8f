/*
 * Returns a cursor over local notes that the note store reports as related to the text grammar,
 * caching each answer in search_definitions and search_results. A cached definition, keyed by
 * grammar and the RELATED_NOTES type, is reused while its stored USN is not below the account's
 * business USN. Otherwise findRelated is called for up to three notes. The stored rows are
 * replaced, the current USN is saved, and a sync starts if any returned note is newer than that
 * USN. Either way, the notes are then selected with the caller's selection, an active-only clause
 * and a guid IN subquery on the stored results, limited to 200 rows.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.room.search.SearchType;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.account.Note;
import com.evernote.client.AbstractAccount;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UsnStore;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import java.util.List;
import java.util.TimeZone;

public class RelatedNotesQuery {
    /**
     * The class's simple name serves as both the marker and the tag value.
     */
    private static final TaggedLogger logger = TextHelpers.createWithMarker(RelatedNotesQuery.class.getSimpleName(), "tag", RelatedNotesQuery.class.getSimpleName(), null);

    /** Another name of getRelatedNotes. */
    public static Cursor query(Context context, String grammar, String filterStr, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, SQLiteDatabase db, @NonNull AbstractAccount account) {
        return getRelatedNotes(context, grammar, filterStr, projection, selection, selectionArgs, sortOrder, db, account);
    }

        /**
         * grammar is both the cache key and the plain text sent to findRelated. filterStr is
         * optional emphasis text. projection, selection, selectionArgs and sortOrder apply to the
         * final notes query. db must be writable, since this method deletes, updates and inserts
         * rows. Returns null when the USN cannot be read or the online lookup yields nothing.
         */
        public static Cursor getRelatedNotes(
                Context context,
                String grammar,
                String filterStr,
                String[] projection,
                String selection,
                String[] selectionArgs,
                String sortOrder,
                SQLiteDatabase db,
                @NonNull AbstractAccount account) {
            // -1 means no cached definition was found, which forces the network path below.
            long searchId = -1;
            int searchUSN = -1;
            // query from the database
            TextHelpers.concatWarning("getRelatedNotes() for: ", grammar, logger, null);
            // Only the first matching definition row is used.
            Cursor cursor = db.query("search_definitions",
                    new String[]{"_id", "usn"},
                    "grammar=? AND type =?",
                    new String[]{grammar, String.valueOf(SearchType.RELATED_NOTES.getValue())}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        searchId = cursor.getLong(cursor.getColumnIndex("_id"));
                        searchUSN = cursor.getInt(cursor.getColumnIndex("usn"));
                    }
                } finally {
                    cursor.close();
                }
            }
            StringBuilder conditions = new StringBuilder();
            // If less than or equal have cached the results. no need to talk to the network
            int userUSN;

            try {
                // Any failure to read the business USN ends the call with null before any query
                // runs.
                userUSN = UsnStore.getBusinessUsn(account);
            } catch (Exception e) {
                return null;
            }

            // Update the result set on network
            if (searchId == -1 || userUSN > searchUSN) {
                // When isCustomBuild is true, the search text is left out of the log.
                if (!Evernote.isCustomBuild()) {
                    TextHelpers.concatError("getOnlineRelatedNotes()::searchStr=", grammar, logger, null);
                } else {
                    logger.debug("getOnlineRelatedNotes()", null);
                }
                String onlineConditions = null;
                // The labelled block lets a USN failure skip the whole online search, leaving
                // onlineConditions null so the method returns null.
                onlineSearch:
                {
                    int currentUsn;
                    try {
                        // This second reading is the USN stored with the definition and compared
                        // against the returned notes' USNs.
                        currentUsn = UsnStore.getBusinessUsn(account);
                    } catch (Exception e) {
                        break onlineSearch;
                    }
                    long newSearchId = -1;
                    // Leaves on the first pass, since the result count is compared with itself
                    while (true) {
                        logger.debug("networkCall", null);
                        // The holder stays null until a connection is obtained, so finally
                        // releases only a connection that was actually acquired.
                        ClientHolder clientHolder = null;
                        List<Note> notes;
                        try {
                            EvernoteSession session = EvernoteService.getSession2(context, account.getSessionInfo());
                            clientHolder = session.getSyncConnection();
                            NoteStoreClient client = (NoteStoreClient) clientHolder.getClient();
                            NoteFilter noteFilter = new NoteFilter();
                            // The filter uses the device's default time zone ID, and the emphasis
                            // text is added only when filterStr is non-empty.
                            noteFilter.setTimeZone(TimeZone.getDefault().getID());
                            noteFilter.setInactive(false);
                            if (!TextUtils.isEmpty(filterStr)) {
                                noteFilter.setEmphasized(filterStr);
                            }
                            RelatedQuery relatedQuery = new RelatedQuery();
                            relatedQuery.setPlainText(grammar);
                            relatedQuery.setFilter(noteFilter);

                            RelatedResultSpec relatedResultSpec = new RelatedResultSpec();
                            relatedResultSpec.setMaxNotes(3);
                            notes = client.findRelated(session.getAuthenticationToken(), relatedQuery, relatedResultSpec).getNotes();
                        } catch (Exception e) {
                            logger.error("networkCall()::error=", e);
                            // Any failure in the session, connection or call leaves notes null,
                            // which ends the loop with no condition.
                            notes = null;
                        } finally {
                            if (clientHolder != null) {
                                clientHolder.release();
                            }
                        }

                        if (notes == null) {
                            logger.debug("getOnlineRelatedNotes()::No matches returned", null);
                            break;
                        }
                        ContentValues values = new ContentValues();
                        logger.info(TextHelpers.newBuilderWith("TotalNotes=").append(notes.size()).toString() , null);
                        values.put("grammar", grammar);
                        values.put("type", SearchType.RELATED_NOTES.getValue());
                        values.put("words", grammar);
                        // Storing currentUsn means a later call with the same business USN takes
                        // the cached branch.
                        values.put("usn", currentUsn);

                        // SearchUpdate
                        Cursor q = null;
                        try {
                            q = db.query("search_definitions", new String[]{"_id"}, "grammar =? AND type=?"
                                    , new String[]{grammar, String.valueOf(SearchType.RELATED_NOTES.getValue())}, null, null, null);
                            // For an existing definition, its old result rows are deleted before
                            // the update, so results never pile up across refreshes. Otherwise
                            // newSearchId comes from the insert.
                            if (q != null && q.moveToFirst()) {
                                newSearchId = q.getLong(0);
                                db.delete("search_results", "search_def_id=?", new String[]{String.valueOf(newSearchId)});
                                db.update("search_definitions", values, "grammar =? AND type=?"
                                        , new String[]{grammar, String.valueOf(SearchType.RELATED_NOTES.getValue())});
                            } else {
                                newSearchId = db.insert("search_definitions", null, values);
                            }
                        } catch (Exception e) {
                        } finally {
                            if (q != null) {
                                q.close();
                            }
                        }

                        int totalResults = notes.size();
                        // maxUsn tracks the highest updateSequenceNum returned. For example, with
                        // currentUsn 42 and notes at 40 and 45, maxUsn becomes 45 and a sync
                        // starts.
                        int maxUsn = 0;
                        if (!notes.isEmpty()) {
                            // The inserts are committed together. If anything throws,
                            // setTransactionSuccessful is skipped and endTransaction rolls them
                            // back.
                            db.beginTransaction();
                            try {
                                for (Note note : notes) {
                                    if (note.getUpdateSequenceNum() > maxUsn) {
                                        maxUsn = note.getUpdateSequenceNum();
                                    }
                                    values.clear();
                                    values.put("search_def_id", newSearchId);
                                    values.put("guid", note.getGuid());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                logger.error(e.toString(), e);
                            }
                            db.endTransaction();
                        }

                        if (totalResults >= totalResults) {
                            logger.info("Retrieved " + totalResults + " results." + "::searchId=" + newSearchId, null);
                            // Check our localusn to the results USN. If greater start a
                            // sync.
                            if (maxUsn > currentUsn) {
                                logger.info("Search has notes that are not up to date.  Starting sync", null);
                                TextHelpers.startSyncService(RelatedNotesQuery.class, TextHelpers.newBuilderWith("search notes are not upto date,"), Evernote.getAppContext(), null);
                            }
                            // An empty note list still reaches this line, so the caller gets an
                            // empty cursor rather than null.
                            onlineConditions = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + newSearchId + "')";
                            break;
                        }
                    }
                }

                if (onlineConditions != null) {
                    conditions.append(onlineConditions);
                }
            } else {
                logger.debug("Using cached related results.", null);
                // The stored definition id is embedded as a literal, so selectionArgs only fill
                // placeholders in the caller's selection.
                conditions.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='").append(searchId).append("' )");
            }

            // Empty only when the online path failed.
            if (TextUtils.isEmpty(conditions.toString())) {
                logger.info("No results found.", null);
                return null;
            }

            // Add some safety columns
            String newSelection = "";
            if ((selection != null)) {
                newSelection = TextHelpers.concatTwo(selection, " AND ");
            }

            // Example: a selection "x=?" becomes "x=? AND notes.is_active =1 AND notes.guid IN
            // (...)".
            newSelection = TextHelpers.newBuilderFiveStrings(newSelection, "notes", ".", "is_active", " =1 AND ")
                    .append(conditions).toString();

            String tableName = "notes";

            String[] notesTableProjection = null;

            if (projection != null) {
                // NoteQueryHelper maps the caller's projection to columns and may name a different
                // table, which is used when non-null. A null projection selects every column of
                // notes.
                NoteQueryHelper.QueryParts queryParts = NoteQueryHelper.buildNoteQuery(null, projection, false);
                notesTableProjection = queryParts.columns;
                if (queryParts.table != null) {
                    tableName = queryParts.table;
                }
            }

            Cursor cursor2;
            long start = System.currentTimeMillis();
            // The query returns at most 200 rows. The caller owns the returned cursor and must
            // close it.
            cursor2 = db.query(tableName, notesTableProjection, newSelection, selectionArgs, null, null, sortOrder, String.valueOf(200));
            logger.debug(TextHelpers.newBuilderWith("RelatedNotes query took ").append(System.currentTimeMillis() - start).append("ms").toString() , null);
            if (cursor2 != null) {
                logger.info(TextHelpers.newBuilderWith("Found ").append(cursor2.getCount()).append(" local results.").toString() , null);
            }
            return cursor2;
        }

}
