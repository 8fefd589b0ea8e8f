/*
 * Answers content-provider reads for one account's SQLite database by turning a content URI into a
 * Cursor. forAccount returns an AccountQueryHelper for an open account, or a shared no-op helper
 * that logs and returns null. AccountQueryHelper.query strips the user id from the URI and maps it
 * to an integer code. Each code then either returns a cursor at once (raw SQL, a stub cursor, a
 * preference row or a search-store result) or sets up a SQLiteQueryBuilder with tables and WHERE
 * chunks. In the second path the projection is rewritten after the switch by buildNoteQuery or
 * qualifyProjection, and the query is built with groupby, limit and offset taken from URI
 * parameters. The static SQL formats, filters and fragment builders are shared by several codes,
 * and the reminder and content-class codes call query recursively with other URIs.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.account.SharedNotebook;
import com.evernote.android.room.types.NoteType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.enml.EnmlConverter;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.sync.query.CursorConverter;
import com.evernote.ui.helper.NoteListHelper.SortOrder;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;
import com.evernote.util.NoteThumbnails;
import com.evernote.util.RelatedNotesQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base type for note lookups. The static members build SQL and need no instance, while the four
 * abstract methods are served either per account or by the no-op instance. Callers obtain an
 * instance only through forAccount.
 */
public abstract class NoteQueryHelper {

    /**
     * One logger shared by the base class, the anonymous no-op helper and AccountQueryHelper, so
     * all their messages carry the same tag.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteQueryHelper.class);
    /**
     * Row cap shared by getLastViewedNotes and getRecentViewedBusinessNotes. It is a mutable
     * static, so changing it affects every helper instance. getLastViewedNotes adds a LIMIT only
     * when the value is above zero, so zero or less means no cap there.
     */
    private static int recentLimit = 10;
    /**
     * Used only by querySnippet, which reads column 0 (mime_type) and column 2 (res_count); usn at
     * index 1 is selected but not read. LIMIT 1 means that only the first matching snippet row
     * counts, and there is no personal or linked split because one table serves both.
     */
    static String snippetByGuidQuery = "SELECT mime_type, usn,res_count FROM snippets_table WHERE note_guid=? LIMIT 1";
    /**
     * Format for match code 8002. %s is replaced through String.format with a comma-joined column
     * list or "*". The WHERE clause already exists, so callers append " AND " plus their
     * selection. The LEFT JOIN keeps notes that have no snippet row, with null snippet columns.
     */
    static String notesQueryFormat = "SELECT %s " + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid" + " WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Format for match code 1015. The extra LEFT JOIN to resources gives one row per resource. A
     * note with three resources therefore appears three times, and a note with none appears once
     * with null resource columns.
     */
    static String notesWithResourcesQueryFormat = "SELECT %s " + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid"
            + " LEFT JOIN resources ON notes.guid=resources.note_guid WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Linked-note counterpart of notesQueryFormat, used by match code 8003, with the same active
     * and non-dirty filter applied to linked_notes.
     */
    static String linkedNotesQueryFormat = "SELECT %s " + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid"
            + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    /**
     * Linked-note counterpart of notesWithResourcesQueryFormat, used by match code 13022. It
     * repeats each linked note once per linked_resources row.
     */
    static String linkedNotesWithResourcesQueryFormat = "SELECT %s "
            + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid"
            + " LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid"
            + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    /**
     * String.format template whose %d takes a user id, e.g. 42 gives owner_user_id!='42'. It
     * removes notes whose co_space_note row is inactive, whose co_space is inactive or whose owner
     * differs. Notes that never appear in co_space_note stay. It is used by getLastViewedNotes,
     * match codes 203 and 3003, and must always be formatted before use.
     */
    public static String notOwnedVelvitraNotesFilter = "notes.guid NOT IN (SELECT co_space_note.guid FROM co_space_note " +
            "LEFT JOIN co_space ON co_space_note.space_id=co_space.guid " +
            "WHERE co_space_note.is_active=0 OR co_space.is_active=0 " +
            "OR co_space.owner_user_id!='%d')";
    /**
     * Same subquery as notOwnedVelvitraNotesFilter without the owner test and without a
     * placeholder, so match codes 1000 and 1030 append it directly.
     */
    public static String notInVelvitraNotesFilter = "notes.guid NOT IN (SELECT co_space_note.guid FROM co_space_note " +
            "LEFT JOIN co_space ON co_space_note.space_id=co_space.guid " +
            "WHERE co_space_note.is_active=0 OR co_space.is_active=0)";
    /**
     * Matches any guid present in co_space_note whatever its active flags. Match code 1031 ORs it
     * with is_active=0.
     */
    public static String inVelvitraNotesFilter = "notes.guid IN (SELECT co_space_note.guid FROM co_space_note)";
    // Used when the account is not open; lookups and queries return null
    private static final NoteQueryHelper NO_OP = new NoteQueryHelper() {

        // No-op variant: echoes the given guid, so a caller that waits for the newest guid of a
        // note simply gets the one it passed in.
        @NonNull
        @Override
        public io.reactivex.Single<String> observeGuidUpdate(@NonNull final String guid) {
            return io.reactivex.Single.just(guid);
        }

        // Logs a warning with no throwable and returns null. Callers of the no-op helper must
        // handle a null notebook.
        @Override
        public SharedNotebook fetchNotebook(String guid) {
            LOG.warn("Called on no-op query helper", (Throwable) null);
            return null;
        }

        // Same as fetchNotebook: a warning is logged and null is returned for any linked note
        // guid.
        @Override
        public SharedNotebook fetchNotebookForLinkedNote(String guid) {
            LOG.warn("Called on no-op query helper", (Throwable) null);
            return null;
        }

        // Returns null for every URI. This matches the @Nullable contract of query, so callers
        // already have to cope with a missing cursor.
        @Override
        public Cursor query(Uri pUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            LOG.warn("Called on no-op query helper", (Throwable) null);
            return null;
        }
    };

    /**
     * Each call for an open account builds a new AccountQueryHelper. That helper captures the
     * session info and tag provider at construction and keeps using them. A closed account gets
     * the shared NO_OP instance instead of an exception.
     */
    public static NoteQueryHelper forAccount(@NonNull AbstractAccount account) {
        if (account.isOpen()) {
            return new AccountQueryHelper(account, new SelectionUtils());
        }

        return NO_OP;
    }

    /**
     * Builds a WHERE fragment for linked_tags_table (match code 16001). The note id passes through
     * DatabaseUtils.sqlEscapeString, which quotes it and doubles inner quotes, so ab'c becomes
     * 'ab''c'. The bare "guid" resolves against whatever table the builder uses.
     */
    public static String tagsOfLinkedNote(String pNoteId) {

        return TextHelpers.concatThree("guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid=", DatabaseUtils.sqlEscapeString(pNoteId), " )");
    }

    /**
     * WHERE fragment for match code 16002. It is qualified with linked_notes.guid because the
     * caller's builder may join other tables that also have a guid column.
     */
    public static String linkedNotesWithLinkedTag(String pTagId) {

        return TextHelpers.concatThree("linked_notes.guid IN (SELECT note_guid AS guid FROM linked_note_tag WHERE tag_guid=", DatabaseUtils.sqlEscapeString(pTagId), " )");
    }

    /**
     * Personal twin of tagsOfLinkedNote, read from note_tag and used by match code 1002 against
     * tags_table.
     */
    public static String tagsOfNote(String pNoteId) {

        return TextHelpers.concatThree("guid IN (SELECT tag_guid AS guid FROM note_tag WHERE note_guid=", DatabaseUtils.sqlEscapeString(pNoteId), " )");
    }

    /**
     * Assembles, piece by piece, an IN-subquery over note_tag keyed by tag_guid, with the escaped
     * tag id last and the column qualified as notes.guid. Match code 3003 follows it with further
     * AND chunks.
     */
    public static String notesWithTag(String pTagId) {

         StringBuilder bld = TextHelpers.newBuilderFiveStrings("notes.guid", " IN (SELECT ", "note_guid", " AS ", "guid");bld.append(" FROM ");bld.append("note_tag");bld.append(" WHERE ");bld.append("tag_guid");return TextHelpers.appendThreeStringsGet(bld,"=", DatabaseUtils.sqlEscapeString(pTagId), " )");
    }

    /**
     * Rewrites a remote_notebooks projection for match codes 13000, 13028 and 13002. Bare names
     * get the table prefix, and names containing ".", a space or "*" are kept as written. For
     * example {"guid","permissions","count(*)"} with bForLinked becomes remote_notebooks.guid, the
     * masked permissions expression and count(*). It always calls setTables, replacing whatever
     * the case set, and projection must be non-null.
     */
    static String[] qualifyProjection(SQLiteQueryBuilder qb, String[] projection, boolean bForLinked) {

        int numColumns = projection.length;
        String[] newProjection = new String[numColumns];

        String tableName = bForLinked ? "remote_notebooks" : "notebooks";
        boolean joinRestrictionsTable = false;

        // With bForLinked false the permissions branch never runs, so the local table is only used
        // for plain prefixing.
        for (int i = 0; i < numColumns; i++) {
            // linked notebook permissions are masked by the workspace restrictions
            if (projection[i].equals("permissions") && bForLinked) {
                // IFNULL(...,-1) leaves permissions unchanged when no workspace row matches,
                // because -1 has every bit set. With permissions 6 and restrictions 4 the result
                // is 6 & 4 = 4, and with no restriction row it is 6 & -1 = 6.
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                joinRestrictionsTable = true;
            } else if (!projection[i].contains(".") && !projection[i].contains(" ") && !projection[i].contains("*")){
                newProjection[i] = TextHelpers.newBuilderPair(tableName, ".").append(projection[i]).toString();
            } else {
                newProjection[i] = projection[i];
            }
        }
        // The restrictions subquery is joined only when the masked permissions column was
        // requested, so other projections query remote_notebooks alone.
        if (bForLinked && joinRestrictionsTable) {

            // Produces "remote_notebooks left join (...) ct on
            // remote_notebooks.notebook_guid=ct.notebook_restrictions_notebook_guid". The inner
            // alias renames notebook_guid so it cannot clash with remote_notebooks.notebook_guid.
            StringBuilder bld = TextHelpers.newBuilderFiveStrings(tableName, " left join ", "(select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct", " on ", tableName);bld.append(".");bld.append("notebook_guid");bld.append("=");bld.append("ct");tableName = TextHelpers.appendTwoStrings(bld, ".", "notebook_restrictions_notebook_guid");
        }

        qb.setTables(tableName);

        return newProjection;
    }

    /**
     * Plain result holder for buildNoteQuery: columns is the rewritten projection and table the
     * FROM expression with its joins. Both are public and can be changed by callers.
     */
    static public class QueryParts {
        public String[] columns;
        public String table;
    }

    /**
     * build table(s) and projection mapping for a notes query. Create left outer joins from notes to snippets
     * and notes to notebooks.
     *
     * @param qb SQLiteQueryBuilder instance to use construct query, may be null
     * @param projection original projection before 'fixing' for linked note
     * @param bForLinked boolean indicating if linked note query is desired
     * @return the joined tables and the new projection for the query
     */
    public static QueryParts buildNoteQuery(SQLiteQueryBuilder qb, String[] projection, boolean bForLinked) {

        // A null projection yields an empty column array and no joins, so the result is just the
        // bare note table. Within this class buildNoteQuery is only reached with a non-null
        // projection.
        int numColumns = (projection != null) ? projection.length : 0;
        String[] newProjection = new String[numColumns];

        String noteTable = bForLinked ? "linked_notes" : "notes";
        boolean joinNotebooks = false;
        boolean joinRestrictionsTable = false;
        boolean joinSnippetTable = false;
        // The first matching branch wins, so a name such as notebook_name takes the personal or
        // linked mapping depending on bForLinked. Each branch also records which joins the
        // rewritten column needs.
        for (int i = 0; i < numColumns; i++) {
            // Virtual names are replaced by unaliased snippets_table columns. The cursor column is
            // then named res_count or mime_type, not resource_count or thumbnail_mime, and readers
            // that look up columns by name must use the new name.
            if (projection[i].equals("resource_count")) {
                newProjection[i] = "res_count";
                joinSnippetTable = true;
            } else if ((projection[i].equals("thumbnail_mime"))) {
                newProjection[i] = "mime_type";
                joinSnippetTable = true;
            } else if ((projection[i].equals("snippet"))) {
                newProjection[i] = "snippet";
                joinSnippetTable = true;
            } else if ((projection[i].equals("has_multiple_mime_types"))) {
                newProjection[i] = "has_multiple_mime_types";
                joinSnippetTable = true;
            } else if ((projection[i].equals("res_guid"))) {
                newProjection[i] = "res_guid";
                joinSnippetTable = true;
            } else if ((projection[i].equals("bit_mask"))) {
                newProjection[i] = "bit_mask";
                joinSnippetTable = true;
            } else if ((projection[i].equals("thumbnail_usn"))) {
                // The usn column is qualified because notes and snippets_table can both hold a
                // usn, and an unqualified name would be ambiguous once the join is present.
                newProjection[i] = "snippets_table.usn";
            } else if (projection[i].equals("notebook_name") && !bForLinked) {
                newProjection[i] = "notebooks.name AS notebook_name";
                joinNotebooks = true;
            } else if (projection[i].equals("notebook_str_grp") && !bForLinked) {
                newProjection[i] = "notebooks.name_string_group AS notebook_str_grp";
                joinNotebooks = true;
            } else if ((projection[i].equals("linked_notebook_guid") && !bForLinked)) {
                // local notes have no linked notebook
                newProjection[i] = " null as linked_notebook_guid";
            } else if (projection[i].equals("notebook_name") && bForLinked) {
                newProjection[i] = "remote_notebooks.share_name AS notebook_name";
                joinNotebooks = true;
            } else if (projection[i].equals("notebook_str_grp") && bForLinked) {
                newProjection[i] = "remote_notebooks.name_string_group AS notebook_str_grp";
                joinNotebooks = true;
            } else if (projection[i].equals("permissions") && bForLinked) {
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                joinNotebooks = true;
                joinRestrictionsTable = true;
            } else {
                // Unlike qualifyProjection there is no "*" test, so "*" becomes "notes.*" or
                // "linked_notes.*", which is still valid SQL. Expressions with a dot or a space
                // are passed through unchanged.
                if (!projection[i].contains(".") && !projection[i].contains(" ")) {
                    newProjection[i] = TextHelpers.newBuilderPair(noteTable, ".").append(projection[i]).toString();
                } else{
                    newProjection[i] = projection[i];
                }
            }
        }

        String tables = noteTable;
        // implicit table join to notebooks
        if (joinNotebooks) {
            if (bForLinked) {
                // Linked notes join remote_notebooks on linked_notebook_guid, giving "linked_notes
                // left join remote_notebooks on
                // linked_notes.linked_notebook_guid=remote_notebooks.guid".
                StringBuilder bld = TextHelpers.newBuilderFiveStrings(noteTable, " left join ", "remote_notebooks", " on ", noteTable);bld.append(".");bld.append("linked_notebook_guid");bld.append("=");bld.append("remote_notebooks");bld.append(".");bld.append("guid");tables = bld.toString();
                if (joinRestrictionsTable) {
                    // The restrictions subquery is joined on linked_notes.notebook_guid, not on
                    // remote_notebooks, and is appended after the notebook join so that the
                    // permissions expression can see both aliases.
                    StringBuilder bld2 = TextHelpers.newBuilderFiveStrings(tables, " left join ",  "(select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct", " on ", noteTable);bld2.append(".");bld2.append("notebook_guid");bld2.append("=");bld2.append("ct");tables = TextHelpers.appendTwoStrings(bld2, ".", "notebook_restrictions_notebook_guid");

                }
            } else {
                // Personal notes join notebooks on notes.notebook_guid, for example "notes left
                // join notebooks on notes.notebook_guid=notebooks.guid".
                StringBuilder bld = TextHelpers.newBuilderFiveStrings(noteTable, " left join ", "notebooks", " on ", noteTable);bld.append(".");bld.append("notebook_guid");bld.append("=");bld.append("notebooks");bld.append(".");bld.append("guid");tables = bld.toString();

            }
        }
        // The snippet join always comes last. A personal request for notebook_name and snippet
        // yields "notes left join notebooks on ... left join snippets_table on
        // snippets_table.note_guid=notes.guid".
        if (joinSnippetTable) {
            StringBuilder bld = new StringBuilder();
            bld.append(tables);
            bld.append(" left join snippets_table on snippets_table.note_guid=");
            bld.append(noteTable);
            bld.append(".");
            bld.append("guid");
            tables = bld.toString();

        }
        // setTables runs only when a builder was passed. The table expression is returned in
        // QueryParts either way, so callers without a builder can use result.table.
        if (qb != null) {
            qb.setTables(tables);
        }
        QueryParts result = new QueryParts();
        result.table = tables;
        result.columns = newProjection;

        return result;
    }

    /**
     * Per-account helpers resolve the current guid through the guid_updates table and emit the
     * given guid when no mapping exists. The no-op helper echoes the input at once.
     */
    @NonNull
    public abstract io.reactivex.Single<String> observeGuidUpdate(@NonNull String guid);

    /**
     * Looks up a linked notebook by its own guid. The per-account helper converts the row into a
     * SharedNotebook, and the no-op helper returns null.
     */
    public abstract SharedNotebook fetchNotebook(String guid);

    /**
     * Looks up the linked notebook that holds the linked note with the given guid, found through
     * linked_notes.linked_notebook_guid.
     */
    public abstract SharedNotebook fetchNotebookForLinkedNote(String guid);

    /**
     * Main entry point. It returns null when the helper is a no-op or the database helper cannot
     * be obtained, and throws IllegalArgumentException for unknown URIs or forbidden arguments.
     */
    @Nullable
    public abstract Cursor query(Uri pUri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Serves every query for one account. The account, its session info and its tag provider are
     * fixed at construction, and all SQL runs on that account's database.
     */
    private static final class AccountQueryHelper extends NoteQueryHelper {

        /**
         * Search and suggestion source for match codes such as 7000, 10000 and 16003, taken from
         * the account's tag provider when the helper is built.
         */
        private SearchHelper store;
        private final AbstractAccount account;
        private final SelectionUtils selectionBuilder;
        /**
         * Session data read once in the constructor. Business id, account id and user name in many
         * match codes come from here, not from the active account.
         */
        private final AppAccountInfo userInfo;

        AccountQueryHelper(AbstractAccount account, SelectionUtils utils) {
            this.account = account;
            selectionBuilder = utils;
            userInfo = account.getSessionInfo();
            this.store = account.getTagProvider2();
        }

        /**
         * Prefixes every name without a dot with the given table, changing the caller's array in
         * place; for example "title" becomes "notes.title". Match codes 3008 and 3009 rely on this
         * because the same mutated array is later passed to nested query calls.
         */
        private void qualifyColumns(String[] projection, String defaultTable) {

            if (projection == null) {
                return;
            }
            // One builder is reused and reset with setLength(0) for each column, so only columns
            // that need a prefix cost a new string.
            StringBuilder bld = new StringBuilder();

            for (int i = 0; i < projection.length; i++) {
                if (!projection[i].contains(".")) { // unqualified column
                    bld.setLength(0);
                    bld.append(defaultTable);
                    bld.append(".");
                    bld.append(projection[i]);
                    projection[i] = bld.toString();
                }
            }
        }

        /**
         * Returns a one-row cursor for the note guid in path segment 1. Callers must pass no
         * selection, selectionArgs or projection because the columns are fixed. The snippet text
         * comes from readSnippet and the thumbnail data from snippetByGuidQuery.
         */
        private Cursor querySnippet(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, boolean bForLinked) {

            if ((selection != null) || (selectionArgs != null) || (projection != null)) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }

            String noteGuid = uri.getPathSegments().get(1);
            String snippet = readSnippet(noteGuid, bForLinked);
            String mimeType = null;
            int resCount = 0;

            Cursor snippetCursor = null;
            try {

                // The cursor is closed in finally so that an exception from rawQuery or getString
                // does not leave it open, and the defaults of null mime type and zero count stay
                // in effect.
                String query = snippetByGuidQuery;
                snippetCursor = db.rawQuery(query, new String[]{noteGuid});
                if ((snippetCursor != null) && snippetCursor.moveToFirst()) {
                    mimeType = snippetCursor.getString(0);
                    resCount = snippetCursor.getInt(2);
                }
            } finally {
                if (snippetCursor != null){
                    snippetCursor.close();

                }
            }
            // Thumbnails are counted only for image or video mime types and an empty or null
            // snippet. For example image/png with snippet "" and res_count 3 gives 3, the same
            // with snippet "hello" gives 0, and application/pdf always gives 0.
            int thumbnailCount = (mimeType != null) && (mimeType.startsWith("image") || mimeType.startsWith("video")) && TextUtils.isEmpty
                    (snippet) ? resCount : 0;
            return new SingleRowCursor(this, thumbnailCount, snippet, mimeType);
        }


        /**
         * Same argument rules as querySnippet, but it returns only the snippet text, which may be
         * null for mind-mapping notes or a missing file.
         */
        private Cursor queryNoteSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, boolean bForLinked) {

            if ((selection != null) || (selectionArgs != null) || (projection != null)) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }

            String snippet = readSnippet(uri.getPathSegments().get(1), bForLinked);
            return new SingleStringCursor(this, snippet);
        }

        /**
         * Replaces the OpenableColumns names in place with aliased resource columns, so callers
         * get _display_name from filename and _size from length. Other names are left alone, and a
         * null projection is ignored.
         */
        private void renameDisplayColumns(String[] projection, boolean bForLinked) {

            if (projection == null) {
                return;
            }

            for (int i = 0; i < projection.length; i++) {

                if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                    if (bForLinked) {
                        projection[i] = "filename AS _display_name";
                    } else {
                        projection[i] = "filename AS _display_name";
                    }
                } else if (OpenableColumns.SIZE.equals(projection[i])) {
                    if (bForLinked) {
                        projection[i] = "length AS _size";
                    } else {
                        projection[i] = "length AS _size";
                    }

                }
            }
        }

        /**
         * Lists personal and linked notes in one cursor. Two SELECTs with the same rewritten
         * projection and selection are joined by UNION ALL, and ORDER BY, LIMIT and OFFSET are
         * then applied to the combined result.
         */
        private Cursor queryAllAccountNotes(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, String offset) {

            LOG.debug("getAllAccountNotes()::", (Throwable) null);

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            // The copied arrays are overwritten by buildNoteQuery whenever projection is non-null.
            // A null projection leaves both null, so buildQuery selects all columns.
            String[] newProjection = null, newLinkedProjection = null;
            if (projection != null) {
                newProjection = new String[projection.length];
                System.arraycopy(projection, 0, newProjection, 0, projection.length);
            }

            if (projection != null) {
                QueryParts queryParts = buildNoteQuery(qb, projection, false);
                newProjection = queryParts.columns;
            }

            // getTables is still null when buildNoteQuery was skipped, and TextUtils.isEmpty
            // treats null as empty, so the bare table is set as a fallback.
            if (TextUtils.isEmpty(qb.getTables())) {
                qb.setTables("notes");
            }
            // appendWhere concatenates chunks verbatim inside one pair of parentheses, so the
            // first chunk must end with " AND " for the second chunk to form valid SQL.
            qb.appendWhere("notes.is_active=1 AND ");
            qb.appendWhere("notes.note_restrictions=0");

            // ORDER BY and LIMIT are withheld here because SQLite allows them only at the end of a
            // compound SELECT, so they can be applied to the union only after both halves exist.
            String tmpSql = qb.buildQuery(newProjection, selection, /* group-by */null, /* having */null, /* order-by */null, null);

            // A fresh builder is needed because tables and appended WHERE chunks accumulate;
            // reusing qb would carry the personal conditions into the linked half.
            qb = new SQLiteQueryBuilder();

            if (projection != null) {
                newLinkedProjection = new String[projection.length];
                System.arraycopy(projection, 0, newLinkedProjection, 0, projection.length);
            }

            if (projection != null) {
                QueryParts queryParts = buildNoteQuery(qb, projection, true);
                newLinkedProjection = queryParts.columns;
            }

            if (TextUtils.isEmpty(qb.getTables())) {
                qb.setTables("linked_notes");
            }
            // The linked half filters only on is_active; note_restrictions is tested for personal
            // notes alone.
            qb.appendWhere("linked_notes.is_active=1");

            // The caller's selection is placed in both halves, so every placeholder in it appears
            // twice in the final SQL.
            tmpSql = TextHelpers.concatThree(tmpSql, " UNION ALL ",  qb.buildQuery(newLinkedProjection, selection, /* group-by */null, /* having */null, /* order-by */null, null));

            if (sortOrder != null) {
                tmpSql = TextHelpers.concatThree(tmpSql, " ORDER BY ", sortOrder);
            }
            // limit and offset come from URI query parameters and are added to the union as a
            // whole, after any ORDER BY.
            if (limit != null) {
                tmpSql = TextHelpers.appendSqlEscaped(limit, TextHelpers.newBuilderPair(tmpSql, " LIMIT "));
            }
            if (offset != null) {
                StringBuilder bld = TextHelpers.newBuilderPair(tmpSql, " OFFSET ");
                tmpSql = TextHelpers.appendSqlEscaped(offset, bld);
            }
            // both halves of the union use the same selection
            String selArgs[] = null;
            // Arguments are doubled to match the duplicated selection. For "title LIKE ?" with
            // {"%a%"} the result is {"%a%","%a%"}, the first for personal notes and the second for
            // linked ones. An empty selection drops any arguments.
            if (!TextUtils.isEmpty(selection) && (selectionArgs != null)) {
                selArgs = new String[2 * selectionArgs.length];
                for (int i = 0; i < selectionArgs.length; i++) {
                    selArgs[i] = selectionArgs[i];
                    selArgs[i + selectionArgs.length] = selectionArgs[i];
                }
            }

            TextHelpers.logConcatError("getAllAccountNotes()::sql=", tmpSql, LOG, null);
            return db.rawQuery(tmpSql, selArgs);
        }

        /**
         * Returns guids of viewed linked notes in the user's business notebooks, most recent first
         * and at most recentLimit of them. A null userInfo gives an empty list. The threshold 0
         * and the business id are bound as strings.
         */
        private List<String> getRecentViewedBusinessNotes(AppAccountInfo userInfo) {
            if (userInfo == null) {
                return Collections.emptyList();
            }

            NoteQueries.SqliteQuery query = NoteQueries.newSqliteQuery(
                    "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid")
                    .select("linked_notes.guid")
                    .selection("linked_notes.last_viewed NOT NULL AND linked_notes.last_viewed > ? AND "
                            + "remote_notebooks.business_id=?")
                    .selectionArgs(String.valueOf(0), String.valueOf(userInfo.getBusinessId()))
                    .orderBy("linked_notes.last_viewed DESC");
            query.setLimit(recentLimit);

            return query.execute(account).convertAll(CursorConverter.STRING_CONVERTER);
        }

        /**
         *
         * @return a list of pairs, where p.first = linked notebook guid and p.second = note guid
         */
        private List<Pair<String, String>> getLastViewedNotes(AbstractAccount pAccount, boolean pPersonalOnly, boolean excludeNotOwnedVelvitraNotes) {
            // A null account gives an empty list. Any failure is logged, not thrown, and also
            // gives an empty list, so callers never see null. The personal SELECT emits NULL as
            // linked_notebook_guid so that both halves of the union have three columns.
            if (pAccount == null) {
                return Collections.emptyList();
            }
            Cursor cursor = null;
            try {
                SQLiteDatabase db = pAccount.getDatabase().getWritableDatabase();
                StringBuilder res = new StringBuilder();
                int limit = recentLimit;
                res.append("SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0");
                // Removes co-space notes the active user does not own. The user id comes from the
                // account manager's active account, not from pAccount, for example user 42 gives
                // owner_user_id!='42'.
                if (excludeNotOwnedVelvitraNotes) {
                    int userId = AppLocator.accountManager().getActiveAccountInfo().getUserId();
                    res.append(" AND " + String.format(notOwnedVelvitraNotesFilter, Integer.valueOf(userId)));
                }
                // With pPersonalOnly the linked half is skipped, so every pair returned then has a
                // null first element.
                if (!pPersonalOnly) {
                    res.append(" UNION ALL ");
                    res.append("SELECT guid, linked_notebook_guid, last_viewed FROM linked_notes WHERE last_viewed NOT NULL AND last_viewed > 0");
                }
                // ORDER BY follows the whole UNION ALL, so personal and linked notes are
                // interleaved by last_viewed descending before the limit applies.
                res.append(" ORDER BY last_viewed DESC ");

                if (limit > 0) {
                    res.append(" LIMIT ");
                    res.append(limit);
                }

                cursor = db.rawQuery(res.toString(), null);
                // An empty result skips the loop and falls through to the empty list below, after
                // the finally block has closed the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    List<Pair<String, String>> result = new ArrayList<>();
                    do {
                        // pair - linkedNotebookGuid + note guid
                        final String guid = cursor.getString(0);
                        // Column 1 is SQL NULL for personal rows, so first is null for them. The
                        // note guid is always second.
                        result.add(Pair.create(cursor.isNull(1) ? null : cursor.getString(1), guid));
                    } while (cursor.moveToNext());

                    return result;
                }
            } catch (Throwable throwable) {
                LOG.error("Failed get query last viewed notes", throwable);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return Collections.emptyList();
        }

        /**
         * Returns a one-row cursor for keys listed in Prefs.KEY_TYPES and null for any other key.
         * Some keys are computed from the account manager, feature flags or session info, and the
         * rest are read from shared preferences by their declared type. Only the holder that
         * matches the type code carries a value.
         */
        private Cursor getPreferenceValue(Context context, AppAccountInfo userInfo, String prefsName) {
            if (!Prefs.KEY_TYPES.containsKey(prefsName)) {
                return null;
            }

            int prefTypeInt = Prefs.KEY_TYPES.get(prefsName).intValue();
            SharedPreferences prefs = Prefs.getAppPrefs(context);
            int intValue = 0;
            long longValue = 0;
            String stringValue = null;

            // These two keys are computed every time and never read from stored preferences, so
            // their stored values are ignored.
            if (prefsName.equals("is_logged_in_v2")) {
                intValue = AppLocator.accountManager().isLoggedIn() ? 1 : 0;
            } else if (prefsName.equals("VIDEO_CAPTURE_ENABLED")) {
                intValue = AppLocator.features().isEnabledInContext(context, Features.Feature.VIDEO_CAPTURE, userInfo.getAccount()) ? 1 : 0;

            } else if (userInfo != null && prefsName.equals("username")) {
                stringValue = userInfo.getUsername();
            } else if (userInfo != null && prefsName.equals("userid")) {
                intValue = userInfo.getAccountId();
            } else if (userInfo != null && prefsName.equals("shardid")) {
                stringValue = userInfo.getShardId();
            } else if (userInfo != null && prefsName.equals("SERVICE_LEVEL")) {
                intValue = userInfo.getServiceLevel().getValue();
            } else {
                // 1 boolean, 2 int, 3 long, 4 string
                if (1 == prefTypeInt) {
                    // Missing stored values default to false (reported as 0), 0, 0L or null. A
                    // type code outside 1 to 4 leaves every holder at its default.
                    intValue = prefs.getBoolean(prefsName, false) ? 1 : 0;
                } else if (2 == prefTypeInt) {
                    intValue = prefs.getInt(prefsName, 0);
                } else if (3 == prefTypeInt) {
                    longValue = prefs.getLong(prefsName, 0);
                } else if (4 == prefTypeInt) {
                    stringValue = prefs.getString(prefsName, null);
                }
            }
            return ProviderUtils.createSingleRowCursor(prefTypeInt, intValue, longValue, stringValue);
        }

        /**
         * Exposes both personal and linked recently viewed notes as a stub cursor. Column 0 holds
         * the linked notebook guid (null for personal notes) and column 1 the note guid. The list
         * is read once when the cursor is created and does not change afterwards.
         */
        private Cursor getLastViewedCursor() {
            final List<Pair<String, String>> pairs = getLastViewedNotes(account, false, false);
            return new StubCursor() {
                @Override
                public String[] getColumnNames() {
                    return NoteProviderUris.RecentlyViewedNotes.projection;
                }

                @Override
                public int getCount() {
                    // getLastViewedNotes never returns null, so the null check only guards against
                    // later changes; an empty list gives a count of 0.
                    return pairs == null ? 0 : pairs.size();
                }

                @Override
                public String getString(int column) {

                    // The row comes from the list entry at mPos. Any column other than 0 or 1
                    // reads as null.
                    switch (column) {
                        case 0:
                            return pairs.get(mPos).first;
                        case 1:
                            return pairs.get(mPos).second;
                    }
                    return null;
                }

                @Override
                public boolean isNull(int column) {
                    // isNull mirrors getString, so column 0 of a personal note reports null and
                    // unknown columns report not-null.
                    switch (column) {
                        case 0:
                            return pairs.get(mPos).first == null;
                        case 1:
                            return pairs.get(mPos).second == null;
                    }
                    return false;
                }
            };
        }

        /**
         * Returns a one-row cursor with the default thumbnail's width, height, raw pixel bytes and
         * config ordinal, or null when no thumbnail exists. A 100x80 ARGB_8888 bitmap has rowBytes
         * 400, so the blob is 32000 bytes.
         */
        private Cursor getBitmapCursor(Context context, final String pGuid, final boolean pLinekdNotebook, AbstractAccount pAccount) {

            Bitmap bm = NoteThumbnails.getDefaultThumbnail(context, pGuid, pLinekdNotebook, true, pAccount);
            if (bm == null) {
                return null;
            }

            final int width = bm.getWidth();
            final int height = bm.getHeight();
            Bitmap.Config config = bm.getConfig();
            // Bitmap.getConfig can return null for configurations without an enum value, and -1
            // then marks the config as unknown.
            int bitmapConfig = (config != null) ? config.ordinal() : -1;

            // The array is sized rowBytes * height because copyPixelsToBuffer needs a buffer at
            // least as large as the bitmap's pixel data.
            byte[] bytes = new byte[bm.getRowBytes() * height];
            ByteBuffer b = ByteBuffer.wrap(bytes);
            bm.copyPixelsToBuffer(b);

            // Column indices shared by fillWindow, getInt, getLong and getBlob. They must stay in
            // the same order as the names returned by getColumnNames.
            final int columnWidth = 0;
            final int columnHeight = 1;
            final int columnBytes = 2;
            final int columnBitmapConfig = 3;

            final byte[] bytesFinal = bytes;
            final int bitmapConfigFinal = bitmapConfig;
            return new StubCursor() {
                @Override
                public void fillWindow(int pPosition, @NonNull CursorWindow pWindow) {

                    if (pPosition < 0 || pPosition >= 1) {
                        return;
                    }
                    pWindow.acquireReference();
                    try {
                        int oldpos = mPos;
                        // Setting mPos one before the target lets the first moveToNext land on
                        // pPosition. The original position is restored afterwards so the caller's
                        // cursor state is not disturbed.
                        mPos = pPosition - 1;
                        pWindow.clear();
                        pWindow.setStartPosition(pPosition);
                        int columnNum = getColumnCount();
                        pWindow.setNumColumns(columnNum);
                        while (moveToNext() && pWindow.allocRow()) {
                            for (int i = 0; i < columnNum; i++) {
                                // Only the byte column is stored as a blob; width, height and
                                // config are written as longs through getInt.
                                if (i != columnWidth && i != columnHeight && i != columnBitmapConfig) {
                                    byte[] field = getBlob(i);
                                    if (!pWindow.putBlob(field, mPos, i)) {
                                        pWindow.freeLastRow();
                                        break;
                                    }
                                } else if (!pWindow.putLong(getInt(i), mPos, i)) {
                                    pWindow.freeLastRow();
                                    break;
                                }
                            }
                        }
                        mPos = oldpos;
                    } catch (IllegalStateException e) {
                        // simply ignore it
                    } finally {
                        // releaseReference runs in finally so it always balances the
                        // acquireReference above, even when the window throws.
                        pWindow.releaseReference();
                    }
                }

                @Override
                public String[] getColumnNames() {
                    return NoteProviderUris.ImageColumns.columns;
                }

                @Override
                public int getCount() {
                    return 1;
                }

                // getInt and getLong return the same three values, so callers can read the
                // dimensions either way; any other column reads as 0.
                @Override
                public int getInt(int column) {
                    switch (column) {
                        case columnWidth:
                            return width;
                        case columnHeight:
                            return height;
                        case columnBitmapConfig:
                            return bitmapConfigFinal;
                        default:
                            return 0;
                    }
                }

                @Override
                public byte[] getBlob(int column) {
                    switch (column) {
                        case columnBytes:
                            return bytesFinal;
                        default:
                            return null;
                    }
                }

                @Override
                public long getLong(int column) {
                    switch (column) {
                        case columnWidth:
                            return width;
                        case columnHeight:
                            return height;
                        case columnBitmapConfig:
                            return bitmapConfigFinal;
                        default:
                            return 0;
                    }
                }
            };
        }

        /**
         * Returns a trimmed snippet read from the note's ENML file, or null when the note's
         * content class is mind mapping, the file path is unknown, the file is missing or empty,
         * or reading fails. Errors from the content-class lookup are printed and treated as "not
         * mind mapping".
         */
        private String readSnippet(String noteGuid, boolean bForLinked) {
            // mind mapping notes get no snippet
            boolean isResourceMindMappingFile = false;
            // A null or empty guid skips the content-class lookup, so such a note is never treated
            // as mind mapping.
            if (account != null && ((noteGuid != null) && (noteGuid.length() != 0))) {
                try {
                    String resourceIdentifier = account.getHelperStore().getContentClass(noteGuid, bForLinked);
                    if (!((resourceIdentifier == null) || (resourceIdentifier.length() == 0))) {
                        // The comparison ignores case, so a stored class in any letter case still
                        // matches.
                        if (ContentClass.MIND_MAPPING.toString().equalsIgnoreCase(resourceIdentifier)) {
                            isResourceMindMappingFile = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isResourceMindMappingFile) {
                return null;
            }

            String enDocHtml = null;
            String noteFilePath = null;
            try {
                noteFilePath = account.getLinkedNoteProvider().getNoteFilePath(noteGuid, bForLinked, false, false);
            } catch (Exception e) {
                LOG.error("readSnippetFromEnml", e);
            }

            if (noteFilePath != null) {

                File noteEnmlFile = new File(noteFilePath);
                try {
                    // lockEditing and unlockEditing bracket the whole read in try/finally, so the
                    // unlock runs even when the file checks or the converter throw.
                    EditingSessionManager.getInstance().lockEditing(noteGuid);
                    if (noteEnmlFile.exists() && (noteEnmlFile.length() > 0)) {
                        BufferedReader bufferedReader = null;
                        try {
                            EnmlConverter enmlConverter = new EnmlConverter();
                            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(noteEnmlFile)), 1024);
                            // The reader is buffered in 1024-character chunks, and 200 is passed
                            // to the converter along with it. Any exception is logged and leaves
                            // the snippet null.
                            enDocHtml = enmlConverter.readSnippet(bufferedReader, 200);
                        } catch (Exception e) {
                            LOG.error("Error creating snippet", e);
                        } finally {
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                } finally {
                    try {
                        // An IOException from unlocking is ignored, so an unlock failure never
                        // replaces the snippet result.
                        EditingSessionManager.getInstance().unlockEditing(noteGuid);
                    } catch (IOException io) {

                    }

                }

            }
            // Surrounding whitespace is trimmed; a null snippet stays null.
            return (enDocHtml != null) ? enDocHtml.trim() : enDocHtml;
        }

        @NonNull
        @Override
        public io.reactivex.Single<String> observeGuidUpdate(@NonNull final String guid) {
            // Observes guid_updates for a row whose old_guid matches and emits its new_guid.
            // first(guid) turns that into a Single that falls back to the given guid when nothing
            // is emitted.
            return NoteQueries.newSqliteQuery("guid_updates")
                    .select("new_guid")
                    .whereEquals("old_guid", guid)
                    .observe(account, CursorConverter.STRING_CONVERTER)
                    .first(guid);
        }

        @Override
        public SharedNotebook fetchNotebook(String notebookGuid) {
            //@formatter:off
            return NoteQueries.newUriQuery(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .select(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .whereEquals("guid", notebookGuid)
                    .execute(account)
                    .convert(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .single();
            //@formatter:on
        }

        @Override
        public SharedNotebook fetchNotebookForLinkedNote(String linkedNoteGuid) {
            //@formatter:off
            return NoteQueries.newUriQuery(NoteProviderUris.LinkedNotebooks.linkedNotebooks)
                    .select(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .selection("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                    .selectionArgs(linkedNoteGuid)
                    .execute(account)
                    .convert(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .single();
            //@formatter:on
        }

        @Override
        public Cursor query(Uri pUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

            // These defaults pass through unchanged unless a case sets a sort order or the note
            // and simple flags cause the projection to be rewritten.
            String[] newProjection = projection;
            String orderBy = sortOrder;
            Context context = Evernote.getAppContext();
            // The user id is stripped before matching, so the URI patterns in the matcher never
            // contain it.
            Uri uri = NoteProviderUris.stripUserId(pUri);

            SQLiteOpenHelper helper;
            try {
                // A failure to get the database helper is logged and turned into a null cursor,
                // the same result the no-op helper gives.
                helper = account.getDatabase();
            } catch (Exception e) {
                LOG.error("query couldn't get DB helper", e);
                return null;
            }
            // A writable database is opened even for reads because match codes 7000, 7001, 16003
            // and 16007 also insert into or replace rows in history tables.
            SQLiteDatabase db = helper.getWritableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // ObnevioProviderUris.uriMatcher gives the integer code the switch uses. A code
            // without a case reaches default and throws IllegalArgumentException.
            int matchResults = ObnevioProviderUris.uriMatcher.match(uri);

            List<String> uriPathSegments = uri.getPathSegments();

            // looking for ?limit or ?offset param in uri which specifies limit/offset in the cursor query
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            // groupby param to specify the group by column
            String groupby = uri.getQueryParameter("groupby");
            // groupby goes to buildQuery and several search-store calls, while sort_criteria is
            // used only by searchPersonalAndLinked in match code 7000.
            String sortCriteria = uri.getQueryParameter("sort_criteria");

            // how the projection is rewritten after the switch
            boolean bForLinked = false;
            // bNoteQuery sends the projection through buildNoteQuery, bSimpleQuery through
            // qualifyProjection, and neither leaves it untouched. bForLinked chooses linked tables
            // in both rewrites.
            boolean bSimpleQuery = false;
            boolean bNoteQuery = false;

            switch (matchResults) {
                case 100:
                    // Path segment 1 is the preference key, so the result is a one-row cursor or
                    // null for unknown keys.
                    return getPreferenceValue(context, userInfo, uriPathSegments.get(1));
                case 200:
                    return getLastViewedCursor();
                case 201:
                case 202:
                case 203: {
                    // Code 201 lists personal notes, 202 business linked notes, and 203 personal
                    // notes without other users' co-space notes. Viewed notes come first in view
                    // order, followed by the rest by update time.
                    final boolean withBusiness = matchResults == 202;
                    final boolean excludeNotOwnedVelvitraNotes = matchResults == 203;
                    // Only selection and selectionArgs are rejected; a projection is honored and
                    // sortOrder is ignored because ordering is fixed.
                    if (selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    List<String> noteGuids;
                    if (withBusiness) {
                        noteGuids = getRecentViewedBusinessNotes(userInfo);
                    } else {
                        // Only personal notes are fetched here, and the linked notebook half of
                        // each pair is dropped.
                        List<Pair<String, String>> guids = getLastViewedNotes(account, true, excludeNotOwnedVelvitraNotes);
                        noteGuids = new ArrayList<String>();
                        if (guids != null) {
                            for (Pair<String, String> stringStringPair : guids) {
                                noteGuids.add(stringStringPair.second);
                            }
                        }
                    }

                    int guidsCount = noteGuids.size();
                    StringBuilder bld = new StringBuilder();
                    StringBuilder sbColumns = new StringBuilder();
                    if (projection == null) {
                        bld.append("*");
                        sbColumns.append("*");
                    } else {
                        // For business queries the same columns are also prefixed with
                        // linked_notes., because the join with remote_notebooks would make names
                        // such as guid ambiguous. For example {"guid","title"} gives "guid,title"
                        // and "linked_notes.guid,linked_notes.title".
                        for (int i = 0; i < projection.length; i++) {
                            if (withBusiness) {
                                sbColumns.append("linked_notes.");
                                sbColumns.append(projection[i]);
                            }
                            bld.append(projection[i]);

                            if (i < projection.length - 1) {
                                bld.append(",");
                                if (withBusiness) {
                                    sbColumns.append(",");
                                }
                            }
                        }
                    }
                    String mainTable = withBusiness ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid" : "notes";
                    String businessCondition = TextHelpers.newBuilderPair("remote_notebooks.business_id", "=").append(userInfo.getBusinessId()).toString();
                    String columns = bld.toString();
                    StringBuilder sql = new StringBuilder();

                    // With no viewed notes, active notes are returned by update time. In that
                    // branch a limit is honored only for code 203.
                    if (guidsCount == 0) {
                        // no last viewed notes, fall back to the last updated ones
                        sql.append("SELECT ");
                        sql.append(withBusiness ? sbColumns : columns);
                        sql.append(" FROM ");
                        sql.append(mainTable);
                        sql.append(" WHERE ");
                        sql.append("is_active");
                        sql.append("=1");
                        if (withBusiness) {
                            sql.append(" AND ");
                            sql.append(businessCondition);
                        }
                        if (excludeNotOwnedVelvitraNotes) {
                            sql.append(" AND ");
                            int userId = AppLocator.accountManager().getActiveAccountInfo().getUserId();
                            sql.append(String.format(notOwnedVelvitraNotesFilter, Integer.valueOf(userId)));
                        }
                        sql.append(" ORDER BY ");
                        sql.append("updated");
                        sql.append(" DESC");
                        if (excludeNotOwnedVelvitraNotes) {
                            try {
                                if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                    sql.append(" LIMIT ");
                                    sql.append(limit);
                                }
                            } catch (Exception exception) {
                                LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown excludeNotOwnedVelvitraNotes : ", exception);
                            }
                        }
                    } else {
                        // build SQL query to cover 2 cases:
                        // 1) fetch last viewed notes by explicit order with no conditions
                        bld.append(", CASE ");
                        // Builds a rank per viewed guid that is appended to the column list. Guids
                        // [a,b] give "CASE WHEN (guid='a') THEN 1 WHEN (guid='b') THEN 2 END AS
                        // notesOrder", and the outer SELECT drops the rank again.
                        for (int i = 0; i < guidsCount; i++) {
                            bld.append("WHEN (");
                            bld.append("guid");
                            bld.append("='");
                            bld.append(noteGuids.get(i));
                            bld.append("') THEN ");
                            bld.append(i + 1);
                            bld.append(" ");
                        }
                        bld.append("END AS notesOrder");
                        String notesOrder = bld.toString();
                        bld.setLength(0);
                        // build list with last viewed guids
                        for (int i = 0; i < guidsCount; i++) {
                            bld.append("'");
                            bld.append(noteGuids.get(i));
                            bld.append("'");
                            // append the comma after all but the last field
                            if (i < guidsCount - 1) {
                                bld.append(",");
                            }
                        }
                        String idsArray = bld.toString();

                        // The business first half reads linked_notes without the notebook join,
                        // because its guids already came from the business-filtered list.
                        sql.append("SELECT ");
                        sql.append(columns);
                        sql.append(" FROM ( SELECT ");
                        sql.append(notesOrder);
                        sql.append(" FROM ");
                        sql.append(withBusiness ? "linked_notes" : mainTable);
                        sql.append(" WHERE ");
                        sql.append("guid");
                        sql.append(" IN (");
                        sql.append(idsArray);
                        sql.append(") AND ");
                        sql.append("is_active");
                        sql.append("=1");
                        sql.append(" ORDER BY notesOrder)");
                        // 2) fetch last notes without explicit order by updated date and excluding guids from previous query
                        sql.append(" UNION ALL ");
                        sql.append("SELECT ");
                        sql.append(columns);
                        sql.append(" FROM ( SELECT ");
                        sql.append(withBusiness ? sbColumns : columns);
                        sql.append(",updated AS somecol FROM ");
                        sql.append(mainTable);
                        sql.append(" WHERE ");
                        sql.append(withBusiness ? "linked_notes.guid" : "guid");
                        sql.append(" NOT IN (");
                        sql.append(idsArray);
                        sql.append(") AND ");
                        sql.append("is_active");
                        sql.append("=1");
                        if (withBusiness) {
                            sql.append(" AND ");
                            sql.append(businessCondition);
                        }
                        if (excludeNotOwnedVelvitraNotes) {
                            sql.append(" AND ");
                            int userId = AppLocator.accountManager().getActiveAccountInfo().getUserId();
                            sql.append(String.format(notOwnedVelvitraNotesFilter, Integer.valueOf(userId)));
                        }
                        sql.append(" ORDER BY ");
                        sql.append("updated");
                        sql.append(" DESC)");
                        // A limit that does not parse or is not positive is logged or ignored, and
                        // the query then runs without LIMIT.
                        try {
                            if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                sql.append(" LIMIT ");
                                sql.append(limit);
                            }
                        } catch (Exception exception) {
                            LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown: ", exception);
                        }
                    }
                    // Every value is inlined into the SQL text, so no bind arguments are passed.
                    return db.rawQuery(sql.toString(), null);
                }
                case 1000:
                    // Chunks after the first begin with " AND " because appendWhere joins chunks
                    // without separators.
                    qb.appendWhere("notes.is_active=1");
                    qb.appendWhere(" AND " + notInVelvitraNotesFilter);
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                case 1001:
                    // The trailing " AND " prepares for the next chunk; the guid comes from path
                    // segment 1 and is escaped.
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)) + " AND ");
                    qb.appendWhere("notes.is_active=1");
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                case 1002:
                    qb.appendWhere(tagsOfNote(uriPathSegments.get(1)));
                    qb.setTables("tags_table");
                    break;
                case 1009:
                    // Match codes 1009 and 5007 return the personal default thumbnail as a bitmap
                    // cursor and bypass the builder.
                    return getBitmapCursor(context, uriPathSegments.get(1), false, account);
                case 1010:
                    qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("resources");
                    break;
                case 1011:
                    // The hash in path segment 3 is compared with lower(hex(hash)). SQLite's hex()
                    // gives uppercase, so the segment must be lowercase hex to match.
                    renameDisplayColumns(projection, false);
                    if (uriPathSegments != null && uriPathSegments.size() > 2) {
                        qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)) + " AND lower(hex(hash)) = "
                                + DatabaseUtils.sqlEscapeString(uriPathSegments.get(3)));
                    }
                    qb.setTables("resources");
                    break;
                // No note flag is set, so the caller's projection and selection go to the notes
                // table unchanged.
                case 1012:
                    qb.setTables("notes");
                    break;
                case 1013:
                    qb.setTables("notes");
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    bNoteQuery = true;
                    break;
                case 1014:
                    return querySnippet(db, uri, projection, selection, selectionArgs, false);
                // Joins the requested columns with ", " or uses "*", fills
                // notesWithResourcesQueryFormat, and appends the caller's selection after AND.
                // Limit and offset are then added and selectionArgs are bound as given.
                case 1015: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder bld = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                bld.append(", ");
                            } else {
                                first = false;
                            }
                            bld.append(column);
                        }
                        columns = bld.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(notesWithResourcesQueryFormat, columns) + " AND " + selection;
                    } else {
                        sql = String.format(notesWithResourcesQueryFormat, columns);
                    }
                    if (limit != null) {
                        sql = TextHelpers.appendSqlEscaped(limit, TextHelpers.newBuilderPair(sql, " LIMIT "));
                    }
                    return db.rawQuery(offset != null
                            ? TextHelpers.appendSqlEscaped(offset, TextHelpers.newBuilderPair(sql, " OFFSET ")) : sql, selectionArgs);
                }
                // Lists inactive notes; the projection still goes through buildNoteQuery.
                case 1016:
                    qb.setTables("notes");
                    qb.appendWhere("is_active=0");
                    bNoteQuery = true;
                    break;
                case 1017:
                    qb.setTables("note_attribs_map_data");
                    break;
                // Distinct places where city or country passes selectionBuilder's
                // not-null-and-not-empty check.
                case 1018:
                    return db.rawQuery("SELECT DISTINCT city, state, country FROM notes WHERE (("
                            + selectionBuilder.whereNotNullNotEmpty("city") + ") OR ("
                            + selectionBuilder.whereNotNullNotEmpty("country") + "))", null);
                // One row per country, state and city with its note count, plus a correlated count
                // of active notes in the same country compared case-insensitively. The caller's
                // sortOrder is placed verbatim after ORDER BY.
                case 1019: {
                    StringBuilder bld = TextHelpers.newBuilderFiveStrings("SELECT city, state, country,  COUNT(*) AS \"note_count\", ",
                            "(SELECT COUNT(*) FROM notes AS nt_sub WHERE nt_root.country = nt_sub.country COLLATE NOCASE AND nt_sub.is_active='1')",
                            " AS \"country_note_count\" FROM ", "notes", " AS nt_root WHERE ((");
                    bld.append(selectionBuilder.whereNotNullNotEmpty("city"));
                    bld.append(") AND (");
                    bld.append(selectionBuilder.whereNotNullNotEmpty("country"));
                    bld.append(") AND (");
                    bld.append("is_active");
                    bld.append("='1')) GROUP BY country, state, city ORDER BY ");
                    bld.append(sortOrder);
                    return db.rawQuery(bld.toString(), null);
                }
                case 1020:
                    // Counts distinct places among active, non-deleted notes where both city and
                    // country are present.
                    return db.rawQuery("SELECT COUNT(1) as \"place_count\" FROM (SELECT DISTINCT city, state, country FROM notes AS nt_root WHERE ((deleted = 0) AND (is_active = 1) AND("
                            + selectionBuilder.whereNotNullNotEmpty("city") + ") AND ("
                            + selectionBuilder.whereNotNullNotEmpty("country") + ")))", null);
                // The caller's selection is appended without bind arguments, so it must contain no
                // "?" placeholders.
                case 1021:
                    return db.rawQuery(!TextUtils.isEmpty(selection)
                            ? TextHelpers.concatThree("SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1", " AND ", selection)
                            : "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1", null);
                case 1023:
                    return queryNoteSearch(uri, projection, selection, selectionArgs, false);
                // The same guid is passed twice to RelatedNotesQuery; code 1025 takes two separate
                // guids from segments 1 and 2.
                case 1024: {
                    String noteGuid = uriPathSegments.get(1);
                    return RelatedNotesQuery.query(context, noteGuid, noteGuid, projection, selection, selectionArgs, sortOrder, db, account);
                }
                case 1025:
                    return RelatedNotesQuery.query(context, uriPathSegments.get(1), uriPathSegments.get(2), projection, selection,
                            selectionArgs, sortOrder, db, account);
                case 1026:
                    return queryAllAccountNotes(db, projection, selection, selectionArgs, sortOrder, limit, offset);
                // Filters by the content class in segment 2. Personal-only classes re-enter query
                // with the all-notes URI, so this URI's limit and offset are not carried over;
                // other classes use the personal and linked union.
                case 1027: {
                    String contentClass = uriPathSegments.get(2);
                    String contentClassSelection = "content_class=" + DatabaseUtils.sqlEscapeString(contentClass);
                    String fullSelection = selection != null
                            ? TextHelpers.concatThree(selection, " AND ", contentClassSelection) : contentClassSelection;
                    if (ContentClass.fromString(contentClass).isPersonalOnly()) {
                        return query(NoteProviderUris.Notes.allNotes, projection, fullSelection, selectionArgs, sortOrder);
                    }
                    return queryAllAccountNotes(db, projection, fullSelection, selectionArgs, sortOrder, limit, offset);
                }
                case 1028:
                    // A DISTINCT query on notes with the caller's arguments and the URI limit,
                    // executed directly.
                    return db.query(true, "notes", projection, selection, selectionArgs, null, null, sortOrder, limit);
                case 1029:
                    // A DISTINCT query over linked notes joined to remote notebooks, built as a
                    // string so the join can be the table expression.
                    return db.rawQuery(SQLiteQueryBuilder.buildQueryString(true,
                            "linked_notes left join remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid",
                            projection, selection, null, null, sortOrder, limit), selectionArgs);
                case 1030:
                    // Voice-style notes are selected by a source_app prefix match. The
                    // note_restrictions chunk ends with a space so the next " AND " joins cleanly.
                    qb.appendWhere("notes.is_active=1 AND ");
                    qb.appendWhere("notes.note_restrictions=0 ");
                    qb.appendWhere(" AND " + notInVelvitraNotesFilter);
                    qb.appendWhere(" AND notes.source_app LIKE 'obnevio.voicenote.%' ");
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                case 1031:
                    // The guid comes from segment 2. The parenthesis opened in this chunk is
                    // closed by the next one, so the OR stays inside the guid condition.
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(2)) + " AND ");
                    qb.appendWhere("(notes.is_active=0");
                    qb.appendWhere(" OR " + inVelvitraNotesFilter + ")");
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                // Code 2001 adds a guid condition and then shares 2000's notebooks table.
                case 2001:
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    // falls through
                case 2000:
                    qb.setTables("notebooks");
                    break;
                case 2002:
                    // The active-note count uses SUM over a CASE, so a notebook with no notes
                    // still yields a row with count 0 through the LEFT JOIN. sortOrder is inserted
                    // verbatim.
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT notebooks.name AS \"name\", notebooks.guid AS \"guid\",  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", notebooks.stack AS \"stack\", notebooks.offline AS \"offline\", notebooks.published AS \"published\", notebooks.shared_notebook_ids AS \"shared_notebook_ids\",notebooks.dirty AS \"dirty\",notebooks.deleted AS \"deleted\" FROM notebooks LEFT JOIN notes ON notebooks.guid = notes.notebook_guid WHERE notebooks.deleted = 0 GROUP BY notebooks.guid ORDER BY "
                            + sortOrder, null);
                case 2003:
                    // Lists active, unrestricted notes of the notebook in segment 1, with
                    // buildNoteQuery rewriting the projection.
                    qb.appendWhere("notes.notebook_guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    qb.appendWhere(" AND notes.note_restrictions=0");
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                case 2004:
                    // Sums per notebook the note content lengths and the resource lengths. A
                    // notebook with cached content of 100 and an uncached resource of 500 gets
                    // total_size 600 and size 100.
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            null);
                case 2005:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM notebooks WHERE deleted= 0", null);
                case 2006:
                    // Returns up to three notebook guids, with the latest update time computed per
                    // notebook.
                    return db.rawQuery("SELECT notebook_guid, MAX(updated) FROM notes GROUP BY notebook_guid ORDER BY updated DESC LIMIT 3", null);
                case 2007: {
                    // Non-business users see notebooks without a business id. Business users also
                    // see notebooks of other businesses. The account id is bound to
                    // last_editor_id.
                    String businessCondition = userInfo.isBusinessUser()
                            ? TextHelpers.newBuilderPair("business_id IS NULL", " OR business_id != ").append(userInfo.getBusinessId()).toString()
                            : "business_id IS NULL";
                    return db.rawQuery(TextHelpers.newBuilderFiveStrings("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND (",
                            businessCondition, ") GROUP BY ", "remote_notebooks", ".")
                            .append("guid ORDER BY updated DESC LIMIT 3").toString(),
                            new String[]{"" + userInfo.getAccountId()});
                }
                case 2008:
                    // Same ranking as 2007 but limited to the user's own business; the account id
                    // and business id are bound in that order.
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND business_id= ? GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3",
                            new String[]{"" + userInfo.getAccountId(), "" + userInfo.getBusinessId()});
                // Code 3001 adds a guid condition and then falls into 3000's tags table.
                case 3001:
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    // falls through
                case 3000:
                    qb.setTables("tags_table");
                    break;
                case 3002: {
                    String whereClause = "";
                    // A selection is allowed but no arguments, so it must be literal SQL.
                    // sortOrder follows ORDER BY verbatim.
                    if ((selectionArgs != null) || (projection != null)) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    return db.rawQuery(TextHelpers.appendThreeStringsGet(TextHelpers.newBuilderFiveStrings(
                            "SELECT name, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\"  FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid",
                            (selection != null && !TextUtils.isEmpty(selection)) ? TextHelpers.concatTwo(" WHERE ", selection) : whereClause,
                            " GROUP BY ", "tags_table", "."), "guid", " ORDER BY ", sortOrder), null);
                }
                case 3003: {
                    qb.appendWhere(notesWithTag(uriPathSegments.get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    // The user id comes from the account manager's active account, not from this
                    // helper's account.
                    int userId = AppLocator.accountManager().getActiveAccountInfo().getUserId();
                    qb.appendWhere(" AND " + String.format(notOwnedVelvitraNotesFilter, Integer.valueOf(userId)));
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                }
                case 3004:
                    qb.appendWhere("is_active='1'");
                    qb.setTables("notes");
                    bNoteQuery = true;
                    break;
                case 3005:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM tags_table", null);
                case 3006:
                    qb.appendWhere("is_active='1'");
                    qb.setTables("linked_notes");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 3007:
                    qb.setTables("smart_tags_table");
                    break;
                case 3008:
                case 3009: {
                    // Code 3008 reads personal reminders and 3009 linked ones. The sort preference
                    // and the show-upcoming and show-completed flags come from stored preferences,
                    // not from the caller.
                    if (sortOrder != null && selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    boolean bLinked = matchResults == 3009;
                    SharedPreferences prefs = Prefs.getAppPrefs(context);
                    SortOrder sortCriteriaPref = SortOrder.load("NoteListFragmentREMINDER", SortOrder.BY_REMINDER_NOTEBOOK);
                    boolean showUpcoming = prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true);
                    boolean showCompleted = prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true);
                    // Today's bounds use the device time zone. At 15:30 startOfToday is midnight
                    // and, when upcoming reminders are hidden, endOfToday is 23:59:59.999;
                    // otherwise it stays 0 and is not used.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long startOfToday = calendar.getTimeInMillis();
                    long endOfToday = 0L;
                    if (!showUpcoming) {
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        endOfToday = calendar.getTimeInMillis();
                    }
                    String isActiveColumn = bLinked ? "linked_notes.is_active" : "notes.is_active";
                    String completeDateColumn = bLinked ? "linked_notes.task_complete_date" : "notes.task_complete_date";
                    String taskDateColumn = bLinked ? "linked_notes.task_date" : "notes.task_date";
                    String restrictionsColumn = bLinked ? "linked_notes.note_restrictions" : "notes.note_restrictions";
                    String dueDateColumn = bLinked ? "linked_notes.task_due_date" : "notes.task_due_date";
                    String guidColumn = bLinked ? "linked_notes.guid" : "notes.guid";
                    String titleColumn = bLinked ? "linked_notes.title" : "notes.title";
                    String notebookNameColumn = bLinked ? "remote_notebooks.share_name" : "notebooks.name";
                    // The projection is qualified in place here, so the nested query calls below
                    // receive the prefixed column names.
                    qualifyColumns(projection, !bLinked ? "notes" : "linked_notes");
                    List<String> args = new ArrayList<>();
                    // Notebook ordering runs one grouped query sorted by notebook name, then task
                    // date descending, then title. COLLATE LOCALIZED is Android's locale-aware
                    // collation.
                    if (sortCriteriaPref == SortOrder.BY_REMINDER_NOTEBOOK) {
                        StringBuilder bld = new StringBuilder();
                        String tables = bLinked
                                ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                                : "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";
                        StringBuilder sbColumns = new StringBuilder();
                        if (projection == null) {
                            sbColumns.append("*");
                        } else {
                            for (int i = 0; i < projection.length; i++) {
                                sbColumns.append(projection[i]);
                                if (i < projection.length - 1) {
                                    sbColumns.append(",");
                                }
                            }
                        }
                        String columns = sbColumns.toString();
                        bld.append("SELECT ");
                        bld.append(columns);
                        bld.append(" FROM ");
                        bld.append(tables);
                        bld.append(" WHERE ").append(isActiveColumn).append("=1 AND ");
                        // With showCompleted, hidden upcoming reminders and personal notes the
                        // clause becomes "((c IS NULL OR c >= ?) AND t IS NOT NULL AND r=? AND (d
                        // IS NULL OR d <= ? ))". The args are start of today, "0" and end of
                        // today, in placeholder order.
                        if (!showCompleted) {
                            bld.append("((").append(completeDateColumn).append(" IS NULL");
                        } else {
                            bld.append("((").append(completeDateColumn).append(" IS NULL OR ").append(completeDateColumn);
                            bld.append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        bld.append(") AND ").append(taskDateColumn).append(" IS NOT NULL");
                        if (!bLinked) {
                            bld.append(" AND ");
                            bld.append(restrictionsColumn);
                            bld.append("=?");
                            args.add(String.valueOf(0));
                        }
                        // The business id is bound last before the due-date bound, matching the
                        // order in which the placeholders are appended.
                        if (bLinked) {
                            bld.append(" AND ").append("remote_notebooks.business_id").append("=?");
                            args.add(String.valueOf(userInfo.getBusinessId()));
                        }
                        if (!showUpcoming) {
                            bld.append(" AND (").append(dueDateColumn).append(" IS NULL OR ").append(dueDateColumn);
                            bld.append(" <= ? ))");
                            args.add(String.valueOf(endOfToday));
                        } else {
                            bld.append(")");
                        }
                        bld.append(" GROUP BY ").append(guidColumn).append(" ORDER BY UPPER(").append(notebookNameColumn);
                        bld.append(") COLLATE LOCALIZED ASC,").append(taskDateColumn).append(" DESC , UPPER (").append(titleColumn);
                        String sql = bld.append(") COLLATE LOCALIZED ASC").toString();
                        String[] argsArray = new String[args.size()];
                        args.toArray(argsArray);
                        return db.rawQuery(sql, argsArray);
                    }
                    // For other sort orders, two nested query calls are merged: reminders with a
                    // due date first, by due date ascending, then undated reminders by task date.
                    Uri notesUri = !bLinked ? NoteProviderUris.Notes.notes : NoteProviderUris.LinkedNotes.linkedNotes;
                    StringBuilder bld = new StringBuilder();
                    // Builds the due-date selection. With showCompleted and personal notes it
                    // reads "d IS NOT NULL AND (c IS NULL AND r=? OR c >= ? )", followed by " AND
                    // d <= ? " when upcoming reminders are hidden.
                    bld.append(dueDateColumn);
                    bld.append(" IS NOT NULL AND (");
                    bld.append(completeDateColumn);
                    bld.append(" IS NULL");
                    if (!bLinked) {
                        bld.append(" AND ");
                        bld.append(restrictionsColumn);
                        bld.append("=?");
                        args.add(String.valueOf(0));
                    }
                    if (!showCompleted) {
                        bld.append(")");
                    } else {
                        bld.append(" OR ").append(completeDateColumn).append(" >= ? )");
                        args.add(String.valueOf(startOfToday));
                    }
                    if (!showUpcoming) {
                        bld.append(" AND ").append(dueDateColumn).append(" <= ? ");
                        args.add(String.valueOf(endOfToday));
                    }
                    String dueSelection = bld.toString();
                    String[] dueArgs = new String[args.size()];
                    args.toArray(dueArgs);
                    // reminders with a due date first, then the ones without
                    Cursor dueCursor = null;
                    Cursor undatedCursor = null;
                    try {
                        dueCursor = query(notesUri, projection, dueSelection, dueArgs,
                                dueDateColumn + " ASC , " + taskDateColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        // The builder and argument list are reset so the undated selection gets
                        // its own placeholders and values.
                        bld.setLength(0);
                        args.clear();
                        bld.append(dueDateColumn);
                        bld.append(" IS NULL AND ");
                        bld.append("(");
                        bld.append(completeDateColumn);
                        bld.append(" IS NULL ");
                        if (!showCompleted) {
                            bld.append("");
                        } else {
                            bld.append("OR ");
                            bld.append(completeDateColumn);
                            bld.append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        String undatedSelection = bld.append(") AND ").append(taskDateColumn).append(" IS NOT NULL ").toString();
                        String[] undatedArgs = new String[args.size()];
                        args.toArray(undatedArgs);
                        undatedCursor = query(notesUri, projection, undatedSelection, undatedArgs,
                                taskDateColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        // MergeCursor returns all due rows before undated rows, and closing it
                        // closes both inner cursors.
                        return new MergeCursor(new Cursor[]{dueCursor, undatedCursor});
                    } catch (Throwable throwable) {
                        // If either query throws, any cursor already opened is closed before the
                        // error is rethrown wrapped in a RuntimeException.
                        if (dueCursor != null) {
                            dueCursor.close();
                        }
                        if (undatedCursor != null) {
                            undatedCursor.close();
                        }
                        throw new RuntimeException(throwable);
                    }
                }
                case 4000:
                    qb.setTables("saved_searches");
                    break;
                case 4001:
                    // Selects one saved search by the escaped guid in segment 1.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("saved_searches");
                    break;
                case 5001:
                case 5005:
                    // The resource guid in segment 1 passes through findUpdatedGuid before it is
                    // escaped, and then falls into 5000's resources handling.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(EvernoteService.findUpdatedGuid(account, uriPathSegments.get(1), 0)));
                    // falls through
                case 5000:
                    renameDisplayColumns(projection, false);
                    qb.setTables("resources");
                    break;
                case 5002:
                    // Segments are reused with the linked flag: 5002 and 13015 ask for linked
                    // thumbnails, and 5007 and 1009 for personal ones.
                    return getBitmapCursor(context, uriPathSegments.get(1), true, account);
                case 5006:
                    qb.setTables("resource_app_data");
                    break;
                case 5007:
                    return getBitmapCursor(context, uriPathSegments.get(1), false, account);
                case 6000:
                    qb.setTables("error_log_table");
                    break;
                case 7000: {
                    // Each call records the trimmed query in search_history with is_business 0
                    // before searching, so even a read adds a history row.
                    String searchQuery = uriPathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(0));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, values);
                    return store.searchPersonalAndLinked(context, searchQuery, projection, selection, selectionArgs, sortOrder, limit, db,
                            groupby, sortCriteria);
                }
                case 7001: {
                    // Same history insert as 7000, but it runs searchAll, which also receives the
                    // offset parameter.
                    String searchQuery = uriPathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(0));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, values);
                    return store.searchAll(context, searchQuery, projection, selection, selectionArgs, sortOrder, groupby, limit,
                            db, offset);
                }
                case 8000:
                    qb.setTables("snippets_table");
                    break;
                // Same column-list build as 1015, using notesQueryFormat without the resources
                // join.
                case 8002: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder bld = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                bld.append(", ");
                            } else {
                                first = false;
                            }
                            bld.append(column);
                        }
                        columns = bld.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(notesQueryFormat, columns) + " AND " + selection;
                    } else {
                        sql = String.format(notesQueryFormat, columns);
                    }
                    if (limit != null) {
                        sql = TextHelpers.appendSqlEscaped(limit, TextHelpers.newBuilderPair(sql, " LIMIT "));
                    }
                    return db.rawQuery(offset != null
                            ? TextHelpers.appendSqlEscaped(offset, TextHelpers.newBuilderPair(sql, " OFFSET ")) : sql, selectionArgs);
                }
                // Linked-note version of 8002, using linkedNotesQueryFormat.
                case 8003: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder bld = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                bld.append(", ");
                            } else {
                                first = false;
                            }
                            bld.append(column);
                        }
                        columns = bld.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(linkedNotesQueryFormat, columns) + " AND " + selection;
                    } else {
                        sql = String.format(linkedNotesQueryFormat, columns);
                    }
                    if (limit != null) {
                        sql = TextHelpers.appendSqlEscaped(limit, TextHelpers.newBuilderPair(sql, " LIMIT "));
                    }
                    return db.rawQuery(offset != null
                            ? TextHelpers.appendSqlEscaped(offset, TextHelpers.newBuilderPair(sql, " OFFSET ")) : sql, selectionArgs);
                }
                case 9000:
                    qb.setTables("note_tag");
                    break;
                case 10000:
                    LOG.info("Inside SEARCH_SUGGESTIONS..");
                    // Segment 1 is the query text, segment 2 a notebook guid and segment 3 a tag
                    // guid. The value XYZ in any letter case means no filter. With two or three
                    // segments only the query text is used.
                    if (uriPathSegments.size() > 3) {
                        String notebookGuid = uriPathSegments.get(2);
                        String notebookFilter = notebookGuid.equalsIgnoreCase("XYZ") ? null : notebookGuid;
                        String tagGuid = uriPathSegments.get(3);
                        String tagFilter = tagGuid.equalsIgnoreCase("XYZ") ? null : tagGuid;
                        return store.querySearchSuggestions(uriPathSegments.get(1), notebookFilter, tagFilter, false, db);
                    }
                    if (uriPathSegments.size() > 1) {
                        return store.querySearchSuggestions(uriPathSegments.get(1), null, null, false, db);
                    }
                    return store.querySearchSuggestions(null, null, null, false, db);
                case 10001:
                    qb.setTables("search_history");
                    break;
                case 10002:
                    qb.setTables("search_definitions");
                    break;
                case 10003:
                    qb.setTables("search_results");
                    break;
                case 10005:
                    // The optional segment 2 is passed through as the second argument only when
                    // present; otherwise null is passed.
                    if (uriPathSegments.size() > 2) {
                        return store.querySearchSuggestionsLinked(uriPathSegments.get(1), uriPathSegments.get(2), db);
                    }
                    return store.querySearchSuggestionsLinked(uriPathSegments.get(1), null, db);
                case 10006:
                    return store.queryRecentSearches(db, false);
                case 10007:
                    return store.querySavedSearchesWhere(db, selection, selectionArgs);
                case 10008:
                    // These context lookups need both segments 1 and 2 and return null otherwise.
                    if (uriPathSegments.size() > 2) {
                        return store.queryContextNotebook(uriPathSegments.get(1), uriPathSegments.get(2), db);
                    }
                    return null;
                case 10009:
                    return uriPathSegments.size() > 2
                            ? store.queryContextTag(uriPathSegments.get(1), uriPathSegments.get(2), db) : null;
                case 10010:
                    // Business suggestions, parsed like 10000, except that the tag guid and the
                    // lone query text are trimmed.
                    if (uriPathSegments.size() > 3) {
                        String notebookGuid = uriPathSegments.get(2);
                        String notebookFilter = notebookGuid.equalsIgnoreCase("XYZ") ? null : notebookGuid;
                        String tagGuid = uriPathSegments.get(3);
                        String tagFilter = tagGuid.equalsIgnoreCase("XYZ") ? null : tagGuid.trim();
                        return store.querySearchSuggestionsBusiness(uriPathSegments.get(1), notebookFilter, tagFilter, db);
                    }
                    if (uriPathSegments.size() > 1) {
                        return store.querySearchSuggestionsBusiness(uriPathSegments.get(1).trim(), null, null, db);
                    }
                    return store.querySearchSuggestionsBusiness(null, null, null, db);
                case 10011:
                    return uriPathSegments.size() > 2
                            ? store.queryContextBusinessNotebook(uriPathSegments.get(1), uriPathSegments.get(2), db) : null;
                case 10012:
                    return uriPathSegments.size() > 2
                            ? store.queryContextBusinessTag(uriPathSegments.get(1), uriPathSegments.get(2), db) : null;
                case 10013:
                    // Combined suggestions need all four segments; with fewer, every filter and
                    // the query text are null.
                    if (uriPathSegments.size() > 3) {
                        String searchQuery = uriPathSegments.get(1).trim();
                        String notebookGuid = uriPathSegments.get(2);
                        String tagGuid = uriPathSegments.get(3);
                        String notebookFilter = notebookGuid.equalsIgnoreCase("XYZ") ? null : notebookGuid;
                        String tagFilter = tagGuid.equalsIgnoreCase("XYZ") ? null : tagGuid.trim();
                        return store.queryCombinedSuggestions(searchQuery, notebookFilter, tagFilter, db);
                    }
                    return store.queryCombinedSuggestions(null, null, null, db);
                case 10014:
                    return store.querySavedSearches(db);
                case 10015:
                    return store.queryRecentSearches(db, true);
                case 11000:
                    qb.setTables("guid_updates");
                    break;
                case 12000: {
                    // Selects active notes in non-deleted notebooks of the stack named in segment
                    // 2.
                    String stack = uriPathSegments.get(2);
                    String where = new StringBuilder("is_active=1 AND notebook_guid IN (SELECT notebooks.guid FROM notebooks WHERE stack=")
                            .append(DatabaseUtils.sqlEscapeString(stack))
                            .append(" AND ").append("deleted")
                            .append(" = 0)").toString();
                    qb.setTables("notes");
                    qb.appendWhere(where);
                    bNoteQuery = true;
                    break;
                }
                case 13028:
                    // Code 13028 ANDs the business notebook filter into the caller's selection.
                    // The last path segment is parsed with Boolean.valueOf, so only "true" in any
                    // letter case counts as true.
                    selection = selectionBuilder.andSelection(
                            selectionBuilder.businessNotebookFilter(userInfo, Boolean.valueOf(uri.getLastPathSegment())), selection);
                    // falls through
                case 13000:
                    // Simple remote_notebooks queries go through qualifyProjection after the
                    // switch.
                    qb.setTables("remote_notebooks");
                    bForLinked = true;
                    bSimpleQuery = true;
                    break;
                case 13001:
                case 13030: {
                    // Per linked notebook sums of content and resource lengths, joined to
                    // remote_notebooks so that code 13030 can apply the business filter. All
                    // caller arguments are rejected.
                    String notebookFilter = matchResults == 13030
                            ? selectionBuilder.businessNotebookFilter(userInfo, Boolean.valueOf(uri.getLastPathSegment())) : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.linked_notebook_guid) a1  LEFT JOIN remote_notebooks ON a1.linked_notebook_guid=remote_notebooks.guid WHERE "
                            + notebookFilter + " GROUP BY " + "linked_notebook_guid", null);
                }
                case 13002:
                    // Selects one remote notebook by the escaped guid in segment 1, with its
                    // projection qualified afterwards.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("remote_notebooks");
                    bForLinked = true;
                    bSimpleQuery = true;
                    break;
                case 13003:
                    // Active linked notes of the linked notebook in segment 1.
                    qb.appendWhere("linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 13004:
                case 13029: {
                    // One note-count row per remote notebook. Code 13029 adds the business filter
                    // as a WHERE clause, and SUM over a CASE gives 0 for notebooks without notes.
                    String where = matchResults == 13029
                            ? " WHERE " + selectionBuilder.businessNotebookFilter(userInfo, Boolean.valueOf(uri.getLastPathSegment()).booleanValue())
                            : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery(TextHelpers.newBuilderFiveStrings("SELECT SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\" FROM remote_notebooks LEFT JOIN linked_notes ON remote_notebooks.guid = linked_notes.linked_notebook_guid",
                            where, " GROUP BY ", "remote_notebooks", ".").append("guid").toString(), null);
                }
                case 13006:
                    // Code 13006 adds a guid condition ending in " AND " and then falls into
                    // 13005's active filter.
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)) + " AND ");
                    // falls through
                case 13005:
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 13012:
                    // No flags are set, so the projection reaches linked_notes unchanged.
                    qb.setTables("linked_notes");
                    break;
                case 13013:
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 13015:
                    return getBitmapCursor(context, uriPathSegments.get(1), true, account);
                case 13016:
                    // Linked resources of the note in segment 1; 13017 instead matches by note
                    // guid and lowercase hex hash, as 1011 does.
                    qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("linked_resources");
                    break;
                case 13017:
                    renameDisplayColumns(projection, true);
                    if (uriPathSegments != null && uriPathSegments.size() > 2) {
                        qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)) + " AND lower(hex(hash)) = "
                                + DatabaseUtils.sqlEscapeString(uriPathSegments.get(3)));
                    }
                    qb.setTables("linked_resources");
                    break;
                // Code 13019 adds a guid condition and then falls into 13018's linked tags table.
                case 13019:
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    // falls through
                case 13018:
                    qb.setTables("linked_tags_table");
                    break;
                case 13020:
                    qb.setTables("linked_notes");
                    qb.appendWhere("is_active=0");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 13021:
                    return querySnippet(db, uri, projection, selection, selectionArgs, true);
                // Same column-list build as 1015, using the linked notes and linked resources
                // format.
                case 13022: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder bld = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                bld.append(", ");
                            } else {
                                first = false;
                            }
                            bld.append(column);
                        }
                        columns = bld.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(linkedNotesWithResourcesQueryFormat, columns) + " AND " + selection;
                    } else {
                        sql = String.format(linkedNotesWithResourcesQueryFormat, columns);
                    }
                    if (limit != null) {
                        sql = TextHelpers.appendSqlEscaped(limit, TextHelpers.newBuilderPair(sql, " LIMIT "));
                    }
                    return db.rawQuery(offset != null
                            ? TextHelpers.appendSqlEscaped(offset, TextHelpers.newBuilderPair(sql, " OFFSET ")) : sql, selectionArgs);
                }
                case 13023:
                    qb.setTables("linked_note_attribs_map_data");
                    break;
                case 13024:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks", null);
                case 13026:
                    return queryNoteSearch(uri, projection, selection, selectionArgs, true);
                case 13027:
                    // Counts active linked notes that have a matching remote notebook. The
                    // selection is appended without bind arguments.
                    return db.rawQuery(!TextUtils.isEmpty(selection)
                            ? TextHelpers.concatThree("SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1", " AND ", selection)
                            : "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1",
                            null);
                case 13031:
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                // Code 130321 prefixes an active filter and then joins 13032. No flags are set, so
                // the caller must qualify column names that exist in both tables.
                case 130321:
                    qb.appendWhere("linked_notes.is_active=1 AND ");
                    // falls through
                case 13032:
                    qb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    qb.appendWhere("remote_notebooks.business_id=" + userInfo.getBusinessId());
                    break;
                case 13033:
                    if ((selectionArgs != null) || (projection != null)) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    // Linked tags are grouped by guid in a subquery so a tag copied into several
                    // notebooks joins once. Rows without a tag are dropped, and counts are grouped
                    // per tag_guid.
                    return db.rawQuery(TextHelpers.appendThreeStringsGet(TextHelpers.newBuilderFiveStrings(
                            "SELECT t.name,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid",
                            TextHelpers.concatTwo((selection != null && !TextUtils.isEmpty(selection))
                                    ? TextHelpers.concatThree(" WHERE ", selection, " AND ") : " WHERE ", "t.guid IS NOT NULL"),
                            " GROUP BY ", "linked_note_tag", "."), "tag_guid", " ORDER BY ", sortOrder), null);
                case 13034:
                    qb.setTables("linked_tags_table");
                    // Matches linked tags whose linked_notebook_guid equals the business id, with
                    // id_type 1.
                    qb.appendWhere("linked_notebook_guid='" + userInfo.getBusinessId() + "'");
                    qb.appendWhere(" AND id_type=1");
                    break;
                case 13035:
                    // The selection is optional and its arguments are bound as given.
                    return db.rawQuery(TextHelpers.concatTwo("SELECT linked_tags_table.guid, remote_notebooks.notebook_guid, remote_notebooks.business_id FROM linked_tags_table LEFT JOIN remote_notebooks ON linked_tags_table.linked_notebook_guid=remote_notebooks.guid ",
                            !TextUtils.isEmpty(selection) ? TextHelpers.concatTwo(" WHERE ", selection) : ""),
                            selectionArgs);
                case 13036:
                    // Uses an implicit join through the comma table list, with the join condition
                    // added as the WHERE chunk.
                    qb.setTables("linked_notes,remote_notebooks");
                    qb.appendWhere("linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    break;
                case 13037:
                    // Counts remote notebooks that pass the business filter, whose flag comes from
                    // the last path segment.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks where "
                            + selectionBuilder.businessNotebookFilter(userInfo, Boolean.valueOf(uri.getLastPathSegment()).booleanValue()), null);
                case 13038:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM linked_tags_table", null);
                case 13039: {
                    // Selects active linked notes whose remote notebook belongs to the stack named
                    // in segment 2.
                    String stack = uriPathSegments.get(2);
                    String where = new StringBuilder("is_active=1 AND linked_notebook_guid IN (SELECT remote_notebooks.guid FROM remote_notebooks WHERE stack=")
                            .append(DatabaseUtils.sqlEscapeString(stack))
                            .append(")").toString();
                    qb.setTables("linked_notes");
                    qb.appendWhere(where);
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                }
                case 14001:
                case 14003:
                    // Codes 14001 and 14003 resolve the guid through findUpdatedGuid and then fall
                    // into 14000's linked resources with display-column renaming.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(EvernoteService.findUpdatedGuid(account, uriPathSegments.get(1), 0)));
                    // falls through
                case 14000:
                    renameDisplayColumns(projection, true);
                    qb.setTables("linked_resources");
                    break;
                case 14002:
                    return getBitmapCursor(context, uriPathSegments.get(1), true, account);
                case 14005:
                    qb.setTables("linked_resource_app_data");
                    break;
                case 14007:
                    return getBitmapCursor(context, uriPathSegments.get(1), true, account);
                case 15000:
                    qb.setTables("linked_note_tag");
                    break;
                case 16001:
                    qb.appendWhere(tagsOfLinkedNote(uriPathSegments.get(1)));
                    qb.setTables("linked_tags_table");
                    break;
                case 16002:
                    qb.appendWhere(linkedNotesWithLinkedTag(uriPathSegments.get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 16003: {
                    // Segment 1 is the linked notebook and segment 2 the query. The history row is
                    // replaced, not inserted, and blockingGet waits for the search result on the
                    // calling thread.
                    String linkedNotebookGuid = uriPathSegments.get(1);
                    String searchQuery = uriPathSegments.get(2).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    values.put("linked_notebook_guid", linkedNotebookGuid);
                    db.replace("linked_search_history", null, values);
                    return store.searchInLinkedNotebook(context, searchQuery, projection, selection, selectionArgs, sortOrder,
                            groupby, limit, linkedNotebookGuid, db).blockingGet();
                }
                case 16004: {
                    // Single-notebook version of 2004. The notebook guid is bound twice, once for
                    // each half of the union.
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String notebookGuid = uriPathSegments.get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            new String[]{notebookGuid, notebookGuid});
                }
                case 16005: {
                    // Linked-notebook version of 16004, with the guid bound for both halves.
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String linkedNotebookGuid = uriPathSegments.get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid",
                            new String[]{linkedNotebookGuid, linkedNotebookGuid});
                }
                case 16007: {
                    // Business search. The history row is written with is_business 1 through
                    // replace, so a repeated query can overwrite an existing row.
                    String searchQuery = uriPathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(1));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.replace("search_history", null, values);
                    return store.searchInBusiness(context, searchQuery, projection, selection, selectionArgs, sortOrder, groupby,
                            limit, offset, db);
                }
                case 16008:
                    // The linked note guid is read from segment 2, not segment 1.
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(2)) + " AND ");
                    qb.appendWhere("linked_notes.is_active=0");
                    qb.setTables("linked_notes");
                    bForLinked = true;
                    bNoteQuery = true;
                    break;
                case 17000:
                    // Tells whether any of these tables has rows. UNION removes duplicates, so the
                    // cursor holds one row when data exists and none when every table is empty.
                    return db.rawQuery("SELECT 1 FROM notes UNION SELECT 1 FROM resources UNION SELECT 1 FROM tags_table UNION SELECT 1 FROM saved_searches UNION SELECT 1 FROM notebooks UNION SELECT 1 FROM remote_notebooks",
                            null);
                case 17001: {
                    String notebookGuid = uriPathSegments.get(1);
                    // The same existence check for one linked notebook, with its guid bound three
                    // times.
                    return db.rawQuery("SELECT 1 FROM linked_notes WHERE notebook_guid=? UNION SELECT 1 FROM linked_resources WHERE linked_notebook_guid=? UNION SELECT 1 FROM linked_tags_table WHERE linked_notebook_guid=?",
                            new String[]{notebookGuid, notebookGuid, notebookGuid});
                }
                case 17002: {
                    String businessId = String.valueOf(userInfo.getBusinessId());
                    // Business existence check. Arguments bind in order: business id, business id,
                    // id_type 1, business id.
                    return db.rawQuery("SELECT 1 FROM linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                            + " UNION "
                            + "SELECT 1 FROM linked_resources JOIN remote_notebooks ON linked_resources.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                            + " UNION "
                            + "SELECT 1 FROM linked_tags_table WHERE id_type=? AND linked_notebook_guid=?",
                            new String[]{businessId, businessId, String.valueOf(1), businessId});
                }
                case 18000:
                    qb.setTables("usn_state");
                    break;
                case 18001:
                    qb.setTables("sync_errors");
                    break;
                case 19000:
                    qb.setTables("search_index");
                    break;
                case 21001:
                    qb.setTables("shortcuts");
                    break;
                case 21002:
                    qb.setTables("shortcuts_log");
                    break;
                case 21003:
                    // Remote notebooks referenced by a shortcut directly, through a shortcut's
                    // linked notebook, or through a stack shortcut, limited to rows whose
                    // sync_mode is 0.
                    return db.rawQuery(new StringBuilder("SELECT notebook_guid,sync_mode FROM remote_notebooks WHERE (notebook_guid IN (SELECT identifier FROM shortcuts WHERE shortcut_type='Notebook') OR notebook_guid IN (SELECT distinct(linked_notebook_guid) FROM shortcuts) OR stack IN (SELECT identifier FROM shortcuts WHERE shortcut_type='")
                            .append(NoteType.STACK.getValue())
                            .append("')) AND ").append("sync_mode")
                            .append("=0").toString(), null);
                case 21004: {
                    // personal shortcuts first, then the ones in linked notebooks
                    StringBuilder bld = new StringBuilder("SELECT shortcut_order,shortcut_type, shortcuts.identifier, notebooks.guid, CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "') THEN ", "notes", ".");
                    bld.append("title WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTEBOOK, bld, "' OR ", "shortcut_type", "='");
                    TextHelpers.appendTypeThreeStrings(NoteType.STACK, bld, "') THEN ", "notebooks", ".");
                    bld.append("name WHEN shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.TAG, bld, "' THEN ", "tags_table", ".");
                    bld.append("name WHEN shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.SAVED_SEARCH, bld, "' THEN ", "saved_searches", ".");
                    bld.append("name ELSE shortcuts.");
                    bld.append("shortcut_type END AS shortcut_title, -1, -1, CASE WHEN (shortcut_type='");
                    bld.append(NoteType.SAVED_SEARCH.getValue());
                    bld.append("') THEN ");
                    // The business id is filled in only for saved-search shortcuts and only when
                    // the account is local-only; otherwise -1.
                    bld.append(String.valueOf(account.isLocalOnly() ? account.getSessionInfo().getBusinessId() : -1));
                    bld.append(" ELSE -1 END AS business_id, 0, null, null, ");
                    bld.append("saved_searches.query");
                    bld.append(", CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "') THEN ", "notes", ".");
                    bld.append("usn WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTEBOOK, bld, "' OR ", "shortcut_type", "='");
                    TextHelpers.appendTypeThreeStrings(NoteType.STACK, bld, "') THEN ", "notebooks", ".");
                    bld.append("usn WHEN shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.TAG, bld, "' THEN ", "tags_table", ".");
                    bld.append("usn WHEN shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.SAVED_SEARCH, bld, "' THEN ", "saved_searches", ".");
                    bld.append("usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "') THEN ", "notes", ".");
                    bld.append("note_restrictions ELSE 0 END AS permissions, notes.");
                    bld.append("source FROM shortcuts LEFT JOIN ");
                    bld.append("notes ON (shortcuts.");
                    bld.append("shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=notes.");
                    bld.append("guid) LEFT JOIN notebooks ON ((");
                    bld.append("notebooks.deleted= 0 AND ");
                    bld.append("shortcuts.shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTEBOOK, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=notebooks.");
                    bld.append("guid) OR (notebooks.");
                    bld.append("deleted= 0 AND shortcuts.");
                    bld.append("shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.STACK, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=notebooks.");
                    bld.append("stack)) LEFT JOIN tags_table ON (");
                    bld.append("shortcuts.shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.TAG, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=tags_table.");
                    bld.append("guid) LEFT JOIN saved_searches ON (");
                    bld.append("shortcuts.shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.SAVED_SEARCH, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=saved_searches.");
                    bld.append("guid) WHERE shortcuts.");
                    // The personal half covers shortcuts without a linked notebook guid. The
                    // shortcut_title alias is allowed in WHERE by SQLite, and shortcuts whose
                    // target no longer exists are dropped.
                    bld.append("linked_notebook_guid IS NULL AND shortcut_title IS NOT NULL");
                    bld.append(" UNION SELECT shortcut_order,shortcut_type, shortcuts.identifier, remote_notebooks.guid, CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "') THEN ", "linked_notes", ".");
                    bld.append("title WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTEBOOK, bld, "' OR ", "shortcut_type", "='");
                    TextHelpers.appendTypeThreeStrings(NoteType.STACK, bld, "') THEN ", "remote_notebooks", ".");
                    bld.append("share_name WHEN shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.TAG, bld, "' THEN ", "linked_tags_table", ".");
                    bld.append("name ELSE shortcuts.");
                    bld.append("shortcut_type END AS shortcut_title, remote_notebooks.");
                    bld.append("sync_mode");
                    bld.append(",");
                    bld.append(NotebookQuery.getPermissionsSql("remote_notebooks"));
                    bld.append(" AS ");
                    bld.append("permissions");
                    bld.append(",CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.TAG, bld, "') THEN ", "linked_tags_table", ".");
                    bld.append("linked_notebook_guid ELSE remote_notebooks.");
                    bld.append("business_id END AS business_id , 1, remote_notebooks.");
                    bld.append("share_name, remote_notebooks.");
                    bld.append("notebook_guid, null, CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "') THEN ", "linked_notes", ".");
                    bld.append("usn WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTEBOOK, bld, "' OR ", "shortcut_type", "='");
                    TextHelpers.appendTypeThreeStrings(NoteType.STACK, bld, "') THEN ", "remote_notebooks", ".");
                    bld.append("linked_update_count WHEN shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.TAG, bld, "' THEN ", "linked_tags_table", ".");
                    bld.append("usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "') THEN ", "linked_notes", ".");
                    bld.append("note_restrictions ELSE 0 END AS permissions, linked_notes.");
                    bld.append("source FROM shortcuts LEFT JOIN ");
                    bld.append("linked_notes ON (shortcuts.");
                    bld.append("shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=linked_notes.");
                    bld.append("guid) LEFT JOIN remote_notebooks ON ((");
                    bld.append("shortcuts.shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTEBOOK, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier=remote_notebooks.");
                    bld.append("notebook_guid) OR (shortcuts.");
                    bld.append("shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.STACK, bld, "' AND ", "shortcuts", ".");
                    bld.append("identifier = remote_notebooks.");
                    bld.append("stack) OR (shortcuts.");
                    bld.append("shortcut_type='");
                    TextHelpers.appendTypeThreeStrings(NoteType.NOTE, bld, "' AND ", "linked_notes", ".");
                    bld.append("linked_notebook_guid = remote_notebooks.");
                    bld.append("guid) OR (shortcuts.");
                    bld.append("linked_notebook_guid = remote_notebooks.");
                    // Linked tags are grouped by guid so a tag stored for several notebooks does
                    // not multiply the shortcut rows.
                    bld.append("notebook_guid))  LEFT JOIN (SELECT * FROM linked_tags_table GROUP BY ");
                    bld.append("linked_tags_table.guid HAVING COUNT(*) >=1) ");
                    bld.append("linked_tags_table ON shortcuts.");
                    bld.append("identifier = linked_tags_table.");
                    bld.append("guid WHERE shortcut_title IS NOT NULL AND shortcuts.");
                    // The linked half leaves out saved-search, trash and business-trash shortcuts;
                    // only the personal half can emit saved searches.
                    return db.rawQuery(bld.append("shortcut_type")
                            .append(" not in ('")
                            .append(NoteType.SAVED_SEARCH.getValue())
                            .append("','")
                            .append(NoteType.TRASH.getValue())
                            .append("','")
                            .append(NoteType.BUSINESS_TRASH.getValue())
                            .append("')").toString(), null);
                }
                case 21007:
                    // Pairs each shortcut with the remote notebook it names when it is a Notebook
                    // shortcut; other shortcuts get a null guid.
                    return db.rawQuery("SELECT shortcuts.shortcut_type,shortcuts.identifier,remote_notebooks.guid FROM shortcuts LEFT JOIN remote_notebooks ON (shortcuts.shortcut_type='Notebook' AND shortcuts.identifier=remote_notebooks.notebook_guid)",
                            null);
                case 21008:
                    return db.rawQuery("SELECT COUNT(1) as \"count\" FROM shortcuts", null);
                case 22000:
                    qb.setTables("message_threads");
                    // A thread id in segment 1 narrows the table. The fixed orderBy replaces any
                    // caller sortOrder.
                    if (uriPathSegments.size() > 1) {
                        qb.appendWhere("message_threads.message_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    }
                    orderBy = "message_thread_id";
                    break;
                case 22001:
                    qb.setTables("messages");
                    break;
                case 22002:
                    // Segment 3, when present, narrows attachments to one message; results are
                    // ordered by ordering.
                    qb.appendWhere("message_attachments.message_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    if (uriPathSegments.size() > 3) {
                        qb.appendWhere(" and message_attachments.message_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(3)));
                    }
                    qb.setTables("message_attachments");
                    orderBy = "ordering";
                    break;
                case 22003:
                case 22012:
                case 22021: {
                    // All four caller arguments are rejected because the participants SQL and its
                    // bind values are fixed. A fourth segment supplies a user id.
                    if (projection != null && projection.length != 0) {
                        throw new IllegalArgumentException("Don't specify projection");
                    }
                    if (selection != null) {
                        throw new IllegalArgumentException("Don't specify selection");
                    }
                    if (selectionArgs != null && selectionArgs.length != 0) {
                        throw new IllegalArgumentException("Don't selectionArgs");
                    }
                    if (sortOrder != null) {
                        throw new IllegalArgumentException("Don't sortOrder");
                    }
                    String threadId = uriPathSegments.get(1);
                    String userId;
                    if (uriPathSegments.size() == 4) {
                        userId = uriPathSegments.get(3);
                    } else {
                        userId = null;
                    }
                    String sql = account.getMessageStore().buildParticipantsQuery(false);
                    if (matchResults == 22021) {
                        // Code 22021 unions a second participants query, so without a user id the
                        // thread id is bound twice, once for each part.
                        sql = TextHelpers.newBuilderPair(sql, " UNION ALL ").append(account.getMessageStore().buildParticipantsQuery(true)).toString();
                    }
                    String[] args;
                    if (userId != null) {
                        // The user id clause is appended at the end of the SQL text, with the
                        // thread id and user id bound in that order.
                        sql = TextHelpers.concatTwo(sql, " and identities.user_id=?");
                        args = new String[]{threadId, userId};
                    } else {
                        args = matchResults == 22021 ? new String[]{threadId, threadId} : new String[]{threadId};
                    }
                    return db.rawQuery(sql, args);
                }
                case 22005:
                    qb.setTables("identities");
                    if (uriPathSegments.size() > 1) {
                        // A segment-1 identity id narrows the list, and results are ordered by
                        // name regardless of the caller's sortOrder.
                        qb.appendWhere("identities.identity_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    }
                    orderBy = "name";
                    break;
                case 22006:
                    // Messages of the thread in segment 1, ordered by message_id.
                    qb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("messages");
                    orderBy = "message_id";
                    break;
                case 22007:
                    qb.setTables("outbound_messages");
                    // Outbound messages default to sent_at ordering only when the caller gave no
                    // sortOrder.
                    if (sortOrder == null) {
                        orderBy = "sent_at";
                    }
                    break;
                case 22008:
                    qb.setTables("outbound_message_attachments");
                    // Attachments of the outbound message in segment 1, ordered by ordering.
                    qb.appendWhere("outbound_message_attachments.outbound_message_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    orderBy = "ordering";
                    break;
                case 22009:
                    qb.setTables("outbound_thread_contacts");
                    qb.appendWhere("outbound_thread_contacts.outbound_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    break;
                case 22011:
                    // One message matched by thread in segment 1 and message id in segment 3, both
                    // escaped.
                    qb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)) + " and messages.message_id="
                            + DatabaseUtils.sqlEscapeString(uriPathSegments.get(3)));
                    qb.setTables("messages");
                    orderBy = "message_id";
                    break;
                case 22013:
                    qb.appendWhere("outbound_messages.outbound_message_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("outbound_messages");
                    orderBy = "id";
                    break;
                case 22014:
                    qb.setTables("outbound_message_threads");
                    break;
                case 22016:
                    qb.setTables("user_profile");
                    break;
                case 22017:
                    qb.setTables("shared_notes");
                    break;
                case 22018:
                    // Thread changes are joined to identities, so each change row carries its
                    // identity's columns, ordered by id.
                    qb.appendWhere("message_thread_changes.message_thread_id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    qb.setTables("message_thread_changes LEFT JOIN identities ON message_thread_changes.identity_id=identities.identity_id");
                    orderBy = "id";
                    break;
                case 22019:
                    qb.setTables("message_thread_changes");
                    break;
                case 22020:
                    qb.setTables("outbound_message_thread_changes");
                    break;
                case 24000:
                    qb.setTables("co_space");
                    break;
                case 24001:
                    qb.setTables("co_space_notebook");
                    break;
                case 24002:
                    qb.setTables("co_space_note");
                    break;
                case 24003:
                    qb.setTables("co_space_member");
                    break;
                case 100000:
                    // The last segment is lowercased before the suggestion lookup.
                    return store.queryNotebookAndTagSuggestions(uri.getLastPathSegment().toLowerCase(), db);
                case 220010:
                    qb.setTables("outbound_messages");
                    qb.appendWhere("outbound_messages.id=" + DatabaseUtils.sqlEscapeString(uriPathSegments.get(1)));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // process the projection, possibly 'fixing' to include all columns for note
            if (projection != null) {
                // Rewriting note queries through buildNoteQuery also replaces the builder's tables
                // with the joined expression that the rewritten columns need. Simple queries use
                // qualifyProjection, and every other case keeps the projection unchanged.
                if (bNoteQuery) {
                    QueryParts queryParts = buildNoteQuery(qb, projection, bForLinked);
                    newProjection = queryParts.columns;
                } else if (bSimpleQuery) {
                    newProjection = qualifyProjection(qb, projection, bForLinked);
                }

            }

            // build query and execute query, then return cursor
            String sql = qb.buildQuery(newProjection, selection, groupby, null, orderBy, limit);

            // buildQuery ANDs the appended WHERE chunks with the caller's selection and applies
            // groupby, the chosen orderBy and limit. The offset is appended afterwards because
            // buildQuery takes no offset parameter.
            return db.rawQuery(offset != null
                    ? TextHelpers.appendSqlEscaped(offset, TextHelpers.newBuilderPair(sql, " OFFSET ")) : sql, selectionArgs);
        }
    }

}
