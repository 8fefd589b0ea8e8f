/*
 * Runs note searches and builds search-suggestion cursors over one account's SQLite tables, mixing
 * local index lookups with paged network searches. forAccount returns a new AccountSearchHelper
 * for an open account, or a shared helper whose methods only log a warning and return null or an
 * empty Maybe. A full search resolves to note guids stored in search_results under a
 * search_definitions row; a stored row is reused while its usn is current, and otherwise the
 * network search is paged 200 notes at a time into new rows. Suggestion queries are SQL UNIONs
 * whose numeric type column (0 type-ahead, 1 history, 2 tags, 3 notebooks, 4 saved searches, 5
 * linked notebooks, 6 notes) orders the groups. Background threads fetch online type-ahead
 * suggestions into the same tables and broadcast when they arrive. SearchQuery carries SQL with
 * positional arguments that must be appended in placeholder order, and SearchState carries cache
 * state through the linked-notebook Rx chain.
 */
package com.evernote.provider;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.BroadcastUtils;

import com.evernote.Evernote;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.android.room.search.SearchType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.sharing2.SearchSuggestion;
import com.evernote.edam.notestore.SearchSuggestionResult;
import com.evernote.api.type.NoteSortOrder;
import com.evernote.search.SearchIndex;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.Query;
import com.evernote.render.DbSchedulers;
import com.evernote.shared.util.RxTimeouts;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.SortQueryHelper;
import com.evernote.ui.helper.TagList;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.Features;
import com.evernote.util.AppLocator;
import com.evernote.util.LikeEscaper;
import com.evernote.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Callers go through forAccount and the protected query and search methods; each implementation
 * returns a Cursor, or for a single linked notebook a Maybe, and callers must close any Cursor
 * they receive.
 */
public abstract class SearchHelper {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(SearchHelper.class);
    /**
     * Shared fallback for accounts that are not open: every override logs a warning and returns
     * null, except searchInLinkedNotebook, which returns Maybe.empty(), so callers must handle a
     * null cursor.
     */
    private static final SearchHelper NO_OP_HELPER = new SearchHelper() {
        @Override
        protected Cursor queryContextBusinessNotebook(String notebookGuid, String searchStr, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextBusinessTag(String tag, String searchStr, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextNotebook(String searchStr, String notebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextTag(String tag, String searchStr, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean forBusiness) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String whereClause, @Nullable String[] whereArgs) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestions(String searchStr, String notebookGuid, String searchGrammarString, boolean includeLinked, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryCombinedSuggestions(String searchStr, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsBusiness(String searchStr, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryNotebookAndTagSuggestions(String uriQuery, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsLinked(String searchStr, String notebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchPersonalAndLinked(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String sortColumn) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchAll(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchInBusiness(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Maybe<Cursor> searchInLinkedNotebook(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return Maybe.empty();
        }
    };

    /**
     * Builds a new AccountSearchHelper on each call for an open account, so the pending-query and
     * in-progress guards below apply only within one returned instance; a closed account gets the
     * shared no-op helper.
     */
    public static SearchHelper forAccount(@NonNull AbstractAccount account) {
        return account.isOpen() ? new AccountSearchHelper(account.getSessionInfo()) : NO_OP_HELPER;
    }

    /**
     * Takes notebookGuid before searchStr, the reverse of queryContextNotebook; keep the argument
     * order straight when calling either.
     */
    protected abstract Cursor queryContextBusinessNotebook(String notebookGuid, String searchStr, SQLiteDatabase db);

    protected abstract Cursor queryContextBusinessTag(String tag, String searchStr, SQLiteDatabase db);

    /**
     * Takes searchStr first and notebookGuid second, unlike the business notebook variant above.
     */
    protected abstract Cursor queryContextNotebook(String searchStr, String notebookGuid, SQLiteDatabase db);

    protected abstract Cursor queryContextTag(String tag, String searchStr, SQLiteDatabase db);

    protected abstract Cursor queryCombinedSuggestions(String searchStr, String notebookGuid, String searchGrammarString, SQLiteDatabase db);

    protected abstract Cursor queryNotebookAndTagSuggestions(String uriQuery, SQLiteDatabase db);

    /**
     * forBusiness picks between personal and business history rows and between linked notebooks
     * that have a business id and those that do not.
     */
    protected abstract Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean forBusiness);

    protected abstract Cursor querySavedSearches(@NonNull SQLiteDatabase db);

    /**
     * whereClause goes into the SQL text as given, and whereArgs are bound to its placeholders; a
     * null clause returns every saved search.
     */
    protected abstract Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String whereClause, @Nullable String[] whereArgs);

    /**
     * includeLinked is forwarded to the offline query builder when a grammar string or notebook
     * guid narrows the suggestions.
     */
    protected abstract Cursor querySearchSuggestions(String searchStr, String notebookGuid, String searchGrammarString, boolean includeLinked, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsBusiness(String searchStr, String notebookGuid, String searchGrammarString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsLinked(String searchStr, String notebookGuid, SQLiteDatabase db);

    /**
     * db comes before offset here, while searchInBusiness takes offset before db.
     */
    protected abstract Cursor searchAll(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset);

    protected abstract Cursor searchInBusiness(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db);

    /**
     * Resolves asynchronously and completes empty instead of erroring when the notebook or its
     * results cannot be read.
     */
    protected abstract Maybe<Cursor> searchInLinkedNotebook(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db);

    /**
     * Runs the personal and linked searches in parallel and merges whatever cursors come back.
     */
    protected abstract Cursor searchPersonalAndLinked(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String sortColumn);

    /**
     * Per-account implementation; its fields hold the in-progress guards for online searches and
     * the flag that linked searches set when results arrive.
     */
    private static final class AccountSearchHelper extends SearchHelper {
        /**
         * Tokenized query that fetchOnlineResult is fetching; a second call for the same string
         * returns null at once, and the field is reset to null when the fetch ends.
         */
        private String lastSearchQuery;
        /**
         * Query and business flag of the online suggestion fetch in progress; read and written
         * only while holding this helper's monitor.
         */
        private String pendingQuery;
        /**
         * Volatile because Rx worker threads set it while the thread running searchLinkedNotebooks
         * reads it when deciding whether to broadcast.
         */
        volatile boolean resultReceived = false;
        private boolean pendingBusiness = false;
        final AbstractAccount account;
        private final AppAccountInfo accountInfo;
        /**
         * Application context captured once, so background suggestion threads use it rather than a
         * caller's context.
         */
        private final Context appContext;

        AccountSearchHelper(AppAccountInfo accountInfo) {
            this.account = accountInfo.getAccount();
            this.accountInfo = accountInfo;
            this.appContext = Evernote.getAppContext();
        }

        /**
         * Appends the personal type-ahead UNION to intermediate.sql and its bound values to
         * intermediate.args. The values must be added in the same order as the ? placeholders in
         * the joined SELECTs: optional cached type-ahead, history, tags, notebooks, linked
         * notebooks, saved searches, then the two note-title selects.
         */
        private SearchQuery buildTypeAheadQuery(String searchStr, SearchQuery intermediate, boolean orderBy) {
            // Escapes LIKE wildcards in the user's text so a typed % or _ matches literally inside
            // the patterns built below.
            String queryStr = LikeEscaper.escapeLikePattern(searchStr);
            String typeAheadQuery;
            // The cached type-ahead SELECT reads suggestions that fetchOnlineSuggestions stored
            // earlier, matching grammar exactly against the escaped text and keeping only
            // non-business rows.
            if (AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                typeAheadQuery = new StringBuilder("SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = ")
                        .append(SearchType.TYPE_AHEAD.getValue()).append(" AND ").append("grammar")
                        .append(" = ? AND ").append("is_business").append(" = 0").toString();
                // Binds the grammar = ? placeholder of the type-ahead SELECT; it is added only
                // when that SELECT exists, so the argument count follows the feature flag.
                intermediate.args.add(queryStr);
            } else {
                typeAheadQuery = null;
            }
            // Example: typing "ab" gives startsQuery "ab%" and anywhereQuery "%ab%"; history is
            // matched by prefix and every other group by substring.
            String startsQuery = queryStr + "%";
            String anywhereQuery = "%" + queryStr + "%";
            // These three fill, in order, the history, tag and notebook placeholders of the joined
            // list below.
            intermediate.args.add(startsQuery);
            intermediate.args.add(anywhereQuery);
            intermediate.args.add(anywhereQuery);
            String linkedNotebooksQuery = new StringBuilder()
                    .append("SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM remote_notebooks WHERE share_name LIKE ? AND sync_mode IN (1,2) AND (")
                    .append(buildBusinessFilter()).append(")").toString();
            // Fills the share_name LIKE ? of the linked-notebook SELECT; the next value fills the
            // saved-search name LIKE ?.
            intermediate.args.add(anywhereQuery);
            intermediate.args.add(anywhereQuery);
            // Lists the account's own active notes whose title matches, narrowed by
            // NoteQueryHelper.notOwnedVelvitraNotesFilter formatted with the current account's
            // user id and by the source_app prefix.
            String voiceNoteQueryPersonalNote = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes WHERE title LIKE ? AND is_active = 1  AND "
                    + String.format(NoteQueryHelper.notOwnedVelvitraNotesFilter, Integer.valueOf(AppLocator.accountManager().getAccount().getUserId()))
                    + " AND notes.source_app LIKE 'obnevio.voicenote.%' ";
            // Binds the title LIKE ? of the personal note-title SELECT just built.
            intermediate.args.add(anywhereQuery);
            // Lists active linked notes whose linked notebook passes the business filter, joined
            // to remote_notebooks by linked_notebook_guid, with the same source_app prefix filter.
            String voiceNoteQueryLinkedNote = new StringBuilder()
                    .append("SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ?  AND linked_notes.is_active = 1  AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND (")
                    .append(buildBusinessFilter()).append(") AND ").append("linked_notes.source_app LIKE 'obnevio.voicenote.%' ")
                    .toString();
            // Binds the last placeholder, the linked note title pattern.
            intermediate.args.add(anywhereQuery);
            // The history branch keeps only the three most recently updated matching queries
            // before the UNION merges it with the other groups.
            String innerQuery = StringHelper.join(Arrays.asList(new String[]{typeAheadQuery == null ? "" : typeAheadQuery,
                    "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
                    "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
                    "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ?  AND deleted = 0  AND is_cooperation_space=0",
                    linkedNotebooksQuery,
                    "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
                    voiceNoteQueryPersonalNote, voiceNoteQueryLinkedNote}), " UNION ");
            // Callers that splice several fragments into one compound statement pass false and add
            // a single ORDER BY at the end, because SQLite accepts ORDER BY only after the last
            // SELECT of a compound.
            String fullQuery = orderBy ? innerQuery + " ORDER BY type ASC " : innerQuery;
            // Appends instead of replacing, so one SearchQuery can collect several fragments
            // joined with UNION.
            intermediate.sql = intermediate.sql + fullQuery + " ";
            return intermediate;
        }

        /**
         * Fills s with a SQL restriction on notes.guid and returns true only when that restriction
         * came from the local index. With offline search disabled, or when the index yields
         * nothing, it runs the online search synchronously and returns false; s stays empty if the
         * online search also yields nothing.
         */
        private boolean searchLocalThenOnline(Context context, String tokenizedSearchStr, String searchStr, StringBuilder s, SQLiteDatabase db) {
            boolean offlineSearchEnabled = com.evernote.util.SearchHelper.isOfflineSearchEnabled();
            boolean isOfflineSearch = false;
            // The user preference forces the online path, so the local index is not consulted at
            // all.
            if (!offlineSearchEnabled) {
                LOG.debug("getSearchResult(): synchronous online search based on user preference", null);
                s.append(fetchOnlineResult(context, tokenizedSearchStr, searchStr, false, db));
                return false;
            }
            // A null result from the index adds nothing to s, which then triggers the online
            // fallback below.
            String indexIn = SearchIndex.getOfflineSearchQuery(context, tokenizedSearchStr, this.accountInfo);
            if (indexIn != null) {
                s.append(indexIn);
            }
            // s is checked rather than indexIn, so text the caller already put into s would also
            // count as a local hit.
            if (TextUtils.isEmpty(s.toString())) {
                LOG.debug("getSearchResult(): synchronous online search", null);
                s.append(fetchOnlineResult(context, tokenizedSearchStr, searchStr, false, db));
            } else {
                LOG.debug("getSearchResult(): synchronous local search only", null);
                isOfflineSearch = true;
            }
            return isOfflineSearch;
        }

        /**
         * Finds every linked notebook that passes the business filter and has a qualifying sync
         * mode, searches each through searchInLinkedNotebook, and emits a single MergeCursor over
         * the non-empty results, or completes empty when none arrive.
         */
        private Maybe<Cursor> searchLinkedNotebooks(Context context, String searchStr, String[] projection, String selection,
                String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db) {
            LOG.debug("srch | searchInLinked() called", null);
            // Reset before the fan-out so a broadcast is sent only when this search produced at
            // least one cursor.
            this.resultReceived = false;
            long startTime = System.currentTimeMillis();
            // Streams each matching remote_notebooks guid on the database's scheduler.
            Query query = (Query.SqliteQuery) Query.forTable("remote_notebooks").setProjection("guid");
            StringBuilder builder = new StringBuilder("(");
            builder.append(buildBusinessFilter()).append(") AND ").append("sync_mode").append(" IN (");
            // Keeps notebooks whose sync_mode equals the ALL or META NotebookPrivilege value,
            // within the business filter.
            return ((Query.SqliteQuery) query.setSelection(builder.append(NotebookPrivilege.ALL.getValue())
                    .append(", ").append(NotebookPrivilege.META.getValue()).append(")").toString()))
                    .observe(db, CursorConverter.STRING_CONVERTER).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db)).flatMap(new Function() {
                @Override
                public Object apply(Object o) throws Exception {
                    String linkedNotebookGuid = (String) o;
                    // All linked notebooks share a 2 second budget; notebooks reached after it is spent are skipped
                    long remaining = 2000L - (System.currentTimeMillis() - startTime);
                    Observable observable;
                    // Once the budget is spent, later notebooks yield nothing instead of starting
                    // a search.
                    if (remaining <= 0L) {
                        observable = Observable.empty();
                    } else {
                        // The filter assigns true to resultReceived and returns it, so every
                        // cursor passes and marks the flag. A per-notebook timeout of the
                        // remaining budget and onErrorComplete turn slow or failing notebooks into
                        // empty results rather than failing the whole search.
                        Maybe maybe = AccountSearchHelper.this.searchInLinkedNotebook(context, searchStr, projection, selection,
                                selectionArgs, sortOrder, groupBy, limit, linkedNotebookGuid, db)
                                .filter(cursor -> resultReceived = true)
                                .compose(RxTimeouts.timeout(remaining, TimeUnit.MILLISECONDS,
                                        () -> LOG.debug("srch | searchInLinked() timed out", null)))
                                .onErrorComplete(throwable -> true);
                        observable = maybe.toObservable();

                    }
                    return observable;
                }
            }, false, 4).toList().toMaybe().filter(new Predicate() {
                @Override
                public boolean test(Object o) throws Exception {
                    List list = (List) o;
                    // Broadcasts SEARCH_RESULT_RECEIVED with the raw search string under both
                    // extras, before the empty check, so listeners learn of any linked hit.
                    if (resultReceived) {
                        BroadcastUtils.sendEvernoteBroadcast(context,
                                new Intent("com.obnevio.voicenote.action.SEARCH_RESULT_RECEIVED")
                                        .putExtra("SEARCH_QUERY", searchStr).putExtra("SEARCH_QUERY_STRING", searchStr));
                    }
                    boolean hasResults;
                    // An empty list makes the filter fail and the Maybe complete empty, so callers
                    // never get an empty MergeCursor from this path.
                    if (list.isEmpty()) {
                        LOG.debug("srch | Found no results for all linked results", null);
                        hasResults = false;
                    } else {
                        hasResults = true;
                    }
                    return hasResults;
                }
            }).map(new Function() {
                @Override
                public Object apply(Object o) throws Exception {
                    List list = (List) o;
                    // The cursors are wrapped, not copied; closing the MergeCursor closes them
                    // all.
                    int size = list.size();
                    Cursor[] cursors = new Cursor[size];
                    LOG.debug("srch | Found and merged " + size + " total all linked results", null);
                    return new MergeCursor((Cursor[]) list.toArray(cursors));
                }
            });
        }

        /**
         * Searches the account's own notes, at most 200 rows. It reuses a stored result set when
         * its usn is current, otherwise asks searchLocalThenOnline. If the local index answered,
         * it then gives the network one second to supply fresher guids. Returns null when no
         * restriction could be built or the account usn cannot be read.
         */
        private Cursor searchPersonal(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs,
                String sortOrder, String groupBy, SQLiteDatabase db) {
            String[] resultProjection = projection;
            LOG.debug("srch | searchPersonal() called", null);
            // Held across the whole lookup, cache write and query, serializing this with
            // searchInBusiness and any other code locking SearchIndex.LOCK.
            synchronized (SearchIndex.LOCK) {
                int usn = -1;
                // The tokenized form is the cache key in search_definitions and the text sent to
                // the network search.
                String tokenizedSearchStr = com.evernote.util.SearchHelper.joinSearchTerms(searchStr);
                DiagnosticsReporter.logWithPrefix(LOG, "srch | search()::Searching...",
                        "for: " + searchStr + "::selection=" + selection + "::tokenizedSearchStr" + tokenizedSearchStr);
                Cursor cursor = null;
                long searchDefinitionId;
                try {
                    LOG.debug("srch | searchPersonal() db cursor start", null);
                    // Looks for a personal stored result (no linked notebook guid) with usn above
                    // 0, so definitions saved with usn 0 are never reused.
                    cursor = db.query("search_definitions", new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
                            new String[]{tokenizedSearchStr, String.valueOf(SearchType.SEARCH.getValue()), String.valueOf(0)},
                            null, null, null);
                    LOG.debug("srch | searchPersonal() db cursor done", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        searchDefinitionId = cursor.getLong(cursor.getColumnIndex("_id"));
                        usn = cursor.getInt(cursor.getColumnIndex("usn"));
                    } else {
                        searchDefinitionId = -1L;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                int localUsn;
                try {
                    // Any failure reading the account usn ends the search with null rather than
                    // risking stale cached results.
                    localUsn = UsnStore.getUsn(this.account);
                } catch (Exception e) {
                    return null;
                }
                StringBuilder searchRestrictions = new StringBuilder();
                boolean skipCacheDueToSearchPref;
                // The SKIP_CACHED_SEARCH_RESULTS test preference is read only when a current
                // cached row exists and both feature checks are false; otherwise the cache is
                // never skipped.
                if (searchDefinitionId != -1L && localUsn <= usn && !AppLocator.features().isAvailable() && !AppLocator.features().isBetaBuild()) {
                    skipCacheDueToSearchPref = TestPrefs.SKIP_CACHED_SEARCH_RESULTS.value();
                    LOG.debug("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skipCacheDueToSearchPref = false;
                }
                boolean isOfflineSearch;
                // Cache hit example: a definition saved at usn 120 while the account usn is still
                // 120 restricts notes to that definition's guids; once the account usn reaches 121
                // the search runs again.
                if (!skipCacheDueToSearchPref && searchDefinitionId != -1L && localUsn <= usn) {
                    LOG.info("Using cached search results.", null);
                    searchRestrictions.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
                    searchRestrictions.append(searchDefinitionId);
                    searchRestrictions.append("' )");
                    isOfflineSearch = false;
                } else {
                    // Not a cache hit: searchLocalThenOnline fills searchRestrictions and reports
                    // whether the local index supplied it.
                    isOfflineSearch = searchLocalThenOnline(context, tokenizedSearchStr, searchStr, searchRestrictions, db);
                }
                // An empty restriction means both the index and the network returned nothing, so
                // no query runs.
                if (TextUtils.isEmpty(searchRestrictions.toString())) {
                    LOG.info("No results found.", null);
                    return null;
                }
                // Restricts to active notes with note_restrictions 0 and the source_app prefix,
                // ANDed after any caller selection.
                String selection2 = (selection != null ? selection + " AND " : "")
                        + "notes.note_restrictions =0 AND notes.is_active =1 AND notes.source_app LIKE 'obnevio.voicenote.%'  AND "
                        + searchRestrictions;
                String tableName;
                // NoteQueryHelper rewrites the caller's projection into real columns and may name
                // a joined table to query instead of notes.
                if (projection != null) {
                    NoteQueryHelper.QueryParts parts = NoteQueryHelper.buildNoteQuery(null, projection, false);
                    resultProjection = parts.columns;
                    tableName = parts.table != null ? parts.table : "notes";
                } else {
                    tableName = "notes";
                }
                long start = System.currentTimeMillis();
                if (!Evernote.isCustomBuild()) {
                    LOG.debug("search() table:" + tableName + " projection:" + Arrays.toString(resultProjection) + " selection:" + selection2
                            + " selectionArgs:" + Arrays.toString(selectionArgs), null);
                }
                // The 200-row limit ignores the caller's limit argument.
                Cursor result = db.query(tableName, resultProjection, selection2, selectionArgs, groupBy, null, sortOrder, String.valueOf(200));
                LOG.debug("Actual SearchQuery took " + (System.currentTimeMillis() - start)
                        + "ms::isOfflineSearch=" + isOfflineSearch, null);
                if (result != null) {
                    LOG.info("Found " + result.getCount() + " local results.", null);
                }
                if (isOfflineSearch) {
                    // Give the online search one second to replace the local index results
                    try {
                        // fetchOnlineResult is called with notifyReceived true, so a late network
                        // answer still broadcasts. A timeout or error becomes an empty Maybe,
                        // blockingGet returns null, and the local cursor is kept. A non-empty
                        // answer re-runs the query against the network guids without the caller's
                        // selection.
                        String remoteQuery = Maybe.fromCallable(() -> fetchOnlineResult(context, tokenizedSearchStr, searchStr, true, db))
                                .subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db)).timeout(1000L, TimeUnit.MILLISECONDS)
                                .onErrorComplete(throwable -> true).blockingGet();
                        if (!TextUtils.isEmpty(remoteQuery)) {
                            result = db.query(tableName, resultProjection,
                                    "notes.note_restrictions =0 AND notes.is_active =1 AND " + remoteQuery, selectionArgs, groupBy,
                                    null, sortOrder, String.valueOf(200));
                        }
                    } catch (Throwable t) {
                        if (result != null) {
                            result.close();
                        }
                    }
                }
                return result;
            }
        }

        /**
         * Pages the network search 200 notes at a time, stores the query in search_definitions and
         * each returned guid in search_results, and returns a notes.guid IN (...) restriction for
         * that definition. Returns null when the same query is already running, the service
         * returns nothing, or any step throws.
         */
        final String fetchOnlineResult(Context context, String tokenizedSearchStr, String searchStr, boolean notifyReceived, SQLiteDatabase db) {
            if (!Evernote.isCustomBuild()) {
                LOG.debug("getOnlineSearchResult()::tokenisedSearchStr=" + tokenizedSearchStr, null);
            } else {
                LOG.debug("getOnlineSearchResult()::", null);
            }
            // This early return happens before the try block, so the finally that clears
            // lastSearchQuery does not run for it and the running fetch keeps its claim.
            if (tokenizedSearchStr.equals(this.lastSearchQuery)) {
                LOG.debug("getOnlineSearchResult()::already in progress", null);
                return null;
            }
            try {
                // Claims the query; the finally block releases it whether the fetch succeeds,
                // returns null or throws.
                this.lastSearchQuery = tokenizedSearchStr;
                // Read before paging, so the stored definition's usn reflects the account state
                // from the start of the search.
                int localUsn = UsnStore.getUsn(this.account);
                int highestNoteUsn = -1;
                long searchDefinitionId = -1L;
                int notesSearched = 0;
                int totalNotes;
                // Example: with 450 matches the pages start at 0, 200 and 400 and bring 200, 200
                // and 50 notes; notesSearched reaches 450, which is no longer below totalNotes, so
                // the loop ends.
                do {
                    NotesMetadataList result = com.evernote.util.SearchHelper.networkSearch(this.account, false, NoteSortOrder.UPDATED.getValue(),
                            notesSearched, 200, tokenizedSearchStr, null, false).blockingGet();
                    if (result == null) {
                        LOG.info("getOnlineSearchResult()::No matches returned", null);
                        return null;
                    }
                    ContentValues cv = new ContentValues();
                    // Only the first page creates the definition row; later pages add results
                    // under the same id.
                    if (notesSearched == 0) {
                        List<String> searchedWordsList = result.getSearchedWords();
                        StringBuilder haveSearched;
                        // The searched words come back as a list and are stored newline-joined,
                        // e.g. ["red","car"] becomes "red\ncar".
                        if (searchedWordsList != null && searchedWordsList.size() > 0) {
                            haveSearched = new StringBuilder();
                            haveSearched.append(searchedWordsList.get(0));
                            for (int i = 1; i < searchedWordsList.size(); i++) {
                                String term = searchedWordsList.get(i);
                                haveSearched.append("\n");
                                haveSearched.append(term);
                            }
                            if (!Evernote.isCustomBuild()) {
                                LOG.info("networkSearch()::This was searched=" + haveSearched.toString(), null);
                            } else {
                                LOG.info("networkSearch()::This was searched:", null);
                            }
                        } else {
                            haveSearched = null;
                        }
                        LOG.info("TotalNotes=" + result.getTotalNotes(), null);
                        cv.put("grammar", tokenizedSearchStr);
                        cv.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                        if (haveSearched != null) {
                            cv.put("words", haveSearched.toString());
                        }
                        // A query with a created or updated date filter is stored with usn 0,
                        // which the usn > 0 lookups never match, so it is fetched again each time.
                        if (!com.evernote.util.SearchHelper.hasCreatedOrUpdatedFilter(tokenizedSearchStr)) {
                            cv.put("usn", Integer.valueOf(localUsn));
                        } else {
                            cv.put("usn", Integer.valueOf(0));
                        }
                        // The row id returned here links every search_results row inserted on
                        // later pages.
                        searchDefinitionId = db.insert("search_definitions", null, cv);
                        highestNoteUsn = 0;
                    }
                    // Counts the notes actually returned, which is the next page's start offset.
                    notesSearched += result.getNotes() == null ? 0 : result.getNotes().size();
                    totalNotes = result.getTotalNotes();
                    List<NoteMetadata> notes = result.getNotes();
                    // A page with no notes ends the paging at the notes already stored.
                    if (notes == null || notes.isEmpty()) {
                        totalNotes = notesSearched;
                    }
                    // Each page's inserts share one transaction; if an insert throws, the error is
                    // logged, setTransactionSuccessful is skipped, and endTransaction rolls back
                    // that page's rows.
                    if (notes != null && notes.size() > 0) {
                        db.beginTransaction();
                        try {
                            for (NoteMetadata note : notes) {
                                int usn = note.getUpdateSequenceNum();
                                // Tracks the highest note usn seen, to compare with the account
                                // usn after paging.
                                if (usn > highestNoteUsn) {
                                    highestNoteUsn = usn;
                                }
                                cv.clear();
                                cv.put("search_def_id", Long.valueOf(searchDefinitionId));
                                cv.put("guid", note.getGuid());
                                db.insert("search_results", null, cv);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            LOG.error(e.toString(), e);
                        }
                        // Always reached after beginTransaction, committing or rolling back
                        // depending on whether setTransactionSuccessful ran.
                        db.endTransaction();
                    }
                } while (notesSearched < totalNotes);
                LOG.info("Retrieved " + totalNotes + " results.::searchId=" + searchDefinitionId, null);
                // A result note newer than the local usn means the local notes table lags the
                // service, so a sync is requested.
                if (highestNoteUsn > localUsn) {
                    LOG.info("Search has notes that are not up to date.  Starting sync", null);
                    SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + getClass().getName());
                }
                // Only callers that also run a local query pass true, so listeners can refresh
                // when the online result lands.
                if (notifyReceived) {
                    BroadcastUtils.sendEvernoteBroadcast(context,
                            new Intent("com.obnevio.voicenote.action.SEARCH_RESULT_RECEIVED")
                                    .putExtra("SEARCH_QUERY", tokenizedSearchStr).putExtra("SEARCH_QUERY_STRING", searchStr));
                }
                // The id is quoted and embedded directly; SQLite compares the quoted text with the
                // integer search_def_id column by type affinity.
                return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchDefinitionId + "')";
            } catch (Exception e) {
                LOG.error("Error searching online", e);
                return null;
            } finally {
                this.lastSearchQuery = null;
            }
        }

        /**
         * Fetches online type-ahead suggestions and caches them as a search_definitions row with
         * one search_results row per suggestion, then optionally broadcasts. It skips the network
         * when a cached row's usn equals the current account or business usn, or when the same
         * query and business flag are already in flight.
         */
        static void fetchOnlineSuggestions(AccountSearchHelper helper, Context context, String searchStr, boolean notifyReceived, SQLiteDatabase db,
                boolean searchInBusiness, String notebookGuid, String queryStr, SearchType type) {
            // A one-character search string is ignored ("a" skips, "ab" fetches); a null string
            // continues.
            if ((searchStr == null || searchStr.length() > 1)
                    && AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, helper.account)) {
                Cursor cursor = null;
                int usn;
                try {
                    // Business searches compare against the business usn, the others against the
                    // personal usn; a failure here ends the fetch.
                    usn = searchInBusiness ? UsnStore.getBusinessUsn(helper.account) : UsnStore.getUsn(helper.account);
                    String businessArg;
                    if (searchInBusiness) {
                        businessArg = "1";
                    } else {
                        businessArg = "0";
                    }
                    String[] queryArgs;
                    String queryForFilter;
                    // Context-notebook suggestions are keyed by both the notebook guid (in words)
                    // and the typed text (in grammar), matching how they are inserted below.
                    if (type == SearchType.CONTEXT_NOTEBOOK_SEARCH) {
                        queryArgs = new String[]{notebookGuid, String.valueOf(type), searchStr, String.valueOf(0), businessArg};
                        queryForFilter = "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
                    } else {
                        queryArgs = new String[]{searchStr, String.valueOf(type), String.valueOf(0), businessArg};
                        queryForFilter = "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
                    }
                    cursor = db.query("search_definitions", new String[]{"_id", "usn"}, queryForFilter, queryArgs, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        int searchLocalUsn = cursor.getInt(cursor.getColumnIndex("usn"));
                        // Equal usn means nothing changed since the suggestions were cached, so
                        // the method returns without a network call.
                        if (id != -1L && searchLocalUsn == usn) {
                            LOG.debug("getOnlineSearchSuggestions()::use cached result", null);
                            return;
                        }
                    }
                } catch (Exception e) {
                    LOG.error("error fetching online search results", e);
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Each pending field is read under the helper's monitor; a match on both query and
                // business flag means another thread is already fetching it.
                if (searchStr != null) {
                    String pendingQuery;
                    synchronized (helper) {
                        pendingQuery = helper.pendingQuery;
                    }
                    if (searchStr.equals(pendingQuery)) {
                        boolean pendingBusiness;
                        synchronized (helper) {
                            pendingBusiness = helper.pendingBusiness;
                        }
                        if (searchInBusiness == pendingBusiness) {
                            LOG.debug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + searchInBusiness, null);
                            return;
                        }
                    }
                }
                try {
                    // Marks this fetch as in flight; the finally block clears it even if the
                    // network call throws.
                    helper.setPendingSearch(searchStr, searchInBusiness);
                    SearchSuggestionResult result = com.evernote.util.SearchHelper.getSearchSuggestions(helper.account, searchStr, notebookGuid, queryStr, searchInBusiness);
                    if (result != null && result.getTypeAheadSuggestions() != null
                            && result.getTypeAheadSuggestions().size() != 0) {
                        // words holds the notebook guid for context-notebook searches and the
                        // typed text otherwise, which is the key the cache lookup above uses.
                        String words = type != SearchType.CONTEXT_NOTEBOOK_SEARCH ? searchStr : notebookGuid;
                        ContentValues cv = new ContentValues();
                        cv.put("grammar", searchStr);
                        cv.put("type", Integer.valueOf(type.getValue()));
                        cv.put("usn", Integer.valueOf(usn));
                        cv.put("words", words);
                        cv.put("is_business", searchInBusiness ? "1" : "0");
                        long id = db.insert("search_definitions", null, cv);
                        List<SearchSuggestion> suggestions = result.getTypeAheadSuggestions();
                        if (suggestions != null && suggestions.size() > 0) {
                            db.beginTransaction();
                            try {
                                for (SearchSuggestion suggestion : suggestions) {
                                    cv.clear();
                                    cv.put("search_def_id", Long.valueOf(id));
                                    // The guid column holds the suggestion text itself, which is
                                    // why the type-ahead SELECTs read guid as both name and query.
                                    cv.put("guid", suggestion.getSuggestionText());
                                    db.insert("search_results", null, cv);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                LOG.error(e.toString(), e);
                            }
                            db.endTransaction();
                            if (notifyReceived) {
                                Intent intent = new Intent("com.obnevio.voicenote.action.SEARCH_SUGGESTIONS_RECEIVED");
                                intent.putExtra("SEARCH_QUERY", searchStr);
                                // The SearchType extra is 3 for business suggestions and 2 for
                                // personal ones.
                                intent.putExtra("SearchType", searchInBusiness ? 3 : 2);
                                BroadcastUtils.sendEvernoteBroadcast(context, intent);
                            }
                        } else {
                            LOG.debug("No results found", null);
                        }
                    } else {
                        LOG.info("getOnlineSearchResult()::No matches returned", null);
                    }
                } finally {
                    // Clears the in-flight marker for both flags so a later identical request can
                    // run.
                    helper.setPendingSearch(null, false);
                }
            }
        }

        /**
         * Synchronized so the query and business flag change together, as a pair, for readers that
         * lock the helper.
         */
        private synchronized void setPendingSearch(String queryStr, boolean business) {
            this.pendingQuery = queryStr;
            this.pendingBusiness = business;
        }

        /**
         * Appends a suggestion UNION for either personal or business scope to intermediate: cached
         * type-ahead, recent history, linked tags, linked notebooks and linked note titles, each
         * marked with an is_business of 1 or 0. Arguments are added in the same order as the
         * placeholders.
         */
        private SearchQuery buildSuggestionQuery(String searchStr, SearchQuery intermediate, boolean orderBy, boolean business) {
            String queryStr = LikeEscaper.escapeLikePattern(searchStr);
            String typeAheadQuery;
            if (AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                StringBuilder s = new StringBuilder();
                s.append("SELECT 0 AS type, guid AS name, guid AS query, ");
                // The business flag is written into SQL as the literal 1 or 0, so every row in a
                // branch carries its scope.
                s.append(business ? 1 : 0);
                s.append(" AS is_business  FROM ");
                s.append("search_results");
                s.append(" LEFT JOIN ");
                s.append("search_definitions").append(" ON ").append("search_definitions").append(".");
                s.append("_id").append(" = ").append("search_results").append(".");
                s.append("search_def_id").append(" WHERE ").append("type").append(" = ");
                typeAheadQuery = s.append(SearchType.TYPE_AHEAD.getValue()).append(" AND ")
                        .append("grammar").append(" = ? AND ").append("is_business").append(" = ").append(business ? 1 : 0)
                        .toString();
                // Binds grammar = ? in the type-ahead SELECT; only present when the feature is
                // enabled.
                intermediate.args.add(queryStr);
            } else {
                typeAheadQuery = null;
            }
            String anywhereQuery = "%" + queryStr + "%";
            String startsQuery = queryStr + "%";
            StringBuilder s2 = new StringBuilder();
            s2.append("SELECT 1 AS type, query AS name, query AS query, ");
            s2.append(business ? 1 : 0);
            s2.append(" AS ");
            s2.append("is_business");
            s2.append(" FROM (SELECT ");
            s2.append("query").append(" FROM ").append("search_history").append(" WHERE ");
            // Keeps the three most recently updated history queries that start with the typed
            // text.
            String historyQuery = s2.append("query").append(" LIKE ?  ORDER BY ").append("updated").append(" DESC LIMIT 3) ").toString();
            intermediate.args.add(startsQuery);
            String firstJoin;
            String secondJoin;
            // Business tags must come from notebooks of this business id; personal tags only join
            // remote notebooks with a null business id.
            if (business) {
                firstJoin = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                secondJoin = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                firstJoin = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                secondJoin = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }
            StringBuilder s5 = new StringBuilder();
            s5.append("SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, ");
            s5.append(business ? 1 : 0);
            s5.append(" AS is_business  FROM ");
            s5.append("linked_note_tag");
            s5.append(" LEFT JOIN ");
            s5.append("remote_notebooks").append(firstJoin).append(" LEFT JOIN (SELECT ").append("name");
            s5.append(",").append("guid").append(",").append("parent_guid");
            s5.append(" FROM ").append("linked_tags_table").append(" GROUP BY ").append("guid");
            s5.append(") ").append("t").append(" ON ").append("tag_guid");
            s5.append("= ").append("t").append(".").append("guid");
            s5.append(" LEFT JOIN ").append("linked_notes").append(" ON ").append("linked_notes");
            s5.append(".").append("guid").append("=").append("linked_note_tag");
            s5.append(".").append("note_guid").append(secondJoin).append(" GROUP BY ");
            String linkedTagQuery = s5.append("linked_note_tag").append(".").append("tag_guid").toString();
            // Binds business_id = ? in the business tag filter, which comes before the name
            // pattern in the SQL.
            if (business) {
                intermediate.args.add(String.valueOf(this.accountInfo.getBusinessId()));
            }
            intermediate.args.add(anywhereQuery);
            // The business id goes into this condition as a quoted literal rather than a
            // placeholder, and notebooks that back a workspace are excluded; the only bound value
            // is the share_name pattern.
            String conditions = business
                    ? new StringBuilder(" LIKE ? AND sync_mode IN  (1,2) AND business_id='").append(this.accountInfo.getBusinessId())
                            .append("' AND ").append("notebook_guid").append(" NOT IN (SELECT ").append("backing_notebook_guid")
                            .append(" FROM ").append("workspaces").append(")").toString()
                    : " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";
            String linkedNotebookQuery = new StringBuilder()
                    .append("SELECT 5 AS type, share_name AS name, guid AS query, ").append(business ? 1 : 0)
                    .append(" AS is_business FROM ").append("remote_notebooks").append(" WHERE ").append("share_name")
                    .append(conditions).toString();
            intermediate.args.add(anywhereQuery);
            // The business branch adds a business_id = ? placeholder before the title pattern,
            // bound in that order just below.
            String conditions2 = business ? " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1"
                    : " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1";
            StringBuilder s9 = new StringBuilder();
            s9.append("SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, ");
            s9.append(business ? 1 : 0);
            s9.append(" AS is_business FROM ");
            s9.append("linked_notes");
            s9.append(" JOIN ");
            s9.append("remote_notebooks").append(" ON (").append("linked_notes").append(".");
            s9.append("notebook_guid").append(" = ").append("remote_notebooks").append(".");
            String linkedNoteQuery = s9.append("notebook_guid").append(conditions2).toString();
            if (business) {
                intermediate.args.add(String.valueOf(this.accountInfo.getBusinessId()));
            }
            intermediate.args.add(anywhereQuery);
            // Order of the UNION: optional type-ahead, history, linked tags, linked notebooks,
            // linked notes, matching the argument order built above.
            StringBuilder q = new StringBuilder();
            q.append(typeAheadQuery == null ? "" : typeAheadQuery + " UNION ").append(historyQuery).append(" UNION ").append(linkedTagQuery);
            String q2 = q.append(" UNION ").append(linkedNotebookQuery).append(" UNION ").append(linkedNoteQuery).toString();
            String fullQuery = orderBy ? q2 + " ORDER BY type ASC " : q2;
            intermediate.sql = intermediate.sql + fullQuery + " ";
            return intermediate;
        }

        /**
         * Returns a parenthesizable condition keeping remote notebooks with a null or zero
         * business id or any id other than the account's; for business id 7, rows with 7 are left
         * out.
         */
        @NonNull
        private String buildBusinessFilter() {
            int businessId = this.accountInfo.getBusinessId();
            return new StringBuilder("remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0  OR remote_notebooks.business_id != ")
                    .append(String.valueOf(businessId)).toString();
        }

        /**
         * Context suggestions within one business notebook: matching tags (type 2) and active note
         * titles (type 6), bound with the business id and notebook guid twice, once per SELECT.
         */
        @Override
        protected Cursor queryContextBusinessNotebook(String notebookGuid, String searchStr, SQLiteDatabase db) {
            if (!Evernote.isCustomBuild()) {
                LOG.debug("queryContextSearchBusinessNotebook()::searchString=" + searchStr + " notebookGuid=" + notebookGuid, null);
            } else {
                LOG.debug("queryContextSearchBusinessNotebook()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            // Example: "ab" gives startsQuery "ab%" for tag names and anywhereQuery "%ab%" for
            // note titles; the text is not LIKE-escaped here.
            String startsQuery = searchStr + "%";
            String anywhereQuery = "%" + startsQuery;
            // The first three values fill the tag SELECT's business_id, notebook_guid and name
            // placeholders; the last three fill the note SELECT's.
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(startsQuery);
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(anywhereQuery);
            String[] argArray = new String[args.size()];
            args.toArray(argArray);
            return db.rawQuery("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business  FROM linked_note_tag JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid) JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid) JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND linked_tags_table.name LIKE ? GROUP BY linked_tags_table.name UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM remote_notebooks JOIN linked_notes ON (linked_notes.linked_notebook_guid=remote_notebooks.guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND linked_notes.title LIKE ? AND linked_notes.is_active =1  ORDER BY type ASC",
                    argArray);
        }

        /**
         * Context suggestions for a business tag: notebooks holding tagged notes (type 3) and
         * active tagged note titles (type 6), both matched with the same "%text%" pattern.
         */
        @Override
        protected Cursor queryContextBusinessTag(String tag, String searchStr, SQLiteDatabase db) {
            if (!Evernote.isCustomBuild()) {
                LOG.debug("queryContextSearchBusinessTag()::searchString=" + searchStr + " tag=" + tag, null);
            } else {
                LOG.debug("queryContextSearchBusinessTag()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            // Yields "%ab%" for "ab"; the same pattern binds both LIKE placeholders.
            String anywhereQuery = "%" + (searchStr + "%");
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(tag);
            args.add(anywhereQuery);
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(tag);
            args.add(anywhereQuery);
            String[] argArray = new String[args.size()];
            args.toArray(argArray);
            return db.rawQuery("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, 1 AS is_business FROM remote_notebooks JOIN linked_notes ON (remote_notebooks.guid=linked_notes.notebook_guid) JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid) JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND remote_notebooks.share_name LIKE ? GROUP BY name UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM linked_tags_table JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid) JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND linked_notes.is_active =1 AND linked_notes.title LIKE ? GROUP BY name ORDER BY type ASC",
                    argArray);
        }

        /**
         * Context suggestions inside a personal notebook: cached online suggestions when the
         * feature is on, tags used by the notebook's notes, and active note titles, ordered by
         * type.
         */
        @Override
        protected Cursor queryContextNotebook(String searchStr, String notebookGuid, SQLiteDatabase db) {
            ArrayList<String> args = new ArrayList<>();
            String anywhereQuery = "%" + LikeEscaper.escapeLikePattern(searchStr) + "%";
            String typeAheadQuery;
            if (AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                // Starts an unmanaged thread to refresh online suggestions; the cursor returned
                // now reflects only what is already cached, and a later broadcast signals new
                // data.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountSearchHelper helper = AccountSearchHelper.this;
                        fetchOnlineSuggestions(helper, helper.appContext, searchStr, true, db, false, notebookGuid, null,
                                SearchType.CONTEXT_NOTEBOOK_SEARCH);
                    }
                }).start();
                // Matches suggestions stored for this context by grammar (typed text) and words
                // (notebook guid), the same keys fetchOnlineSuggestions writes for
                // CONTEXT_NOTEBOOK_SEARCH.
                typeAheadQuery = new StringBuilder()
                        .append("SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business  FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = ")
                        .append(SearchType.CONTEXT_NOTEBOOK_SEARCH).append(" AND ")
                        .append("grammar").append(" = ? AND ").append("words").append(" = ? AND ").append("is_business").append(" = 0")
                        .toString();
                // The raw, unescaped text binds grammar because it is compared with = rather than
                // LIKE.
                args.add(searchStr);
                args.add(notebookGuid);
            } else {
                typeAheadQuery = null;
            }
            // Notebook guid and escaped pattern, once for the tag SELECT and once for the note
            // SELECT.
            args.add(notebookGuid);
            args.add(anywhereQuery);
            args.add(notebookGuid);
            args.add(anywhereQuery);
            StringBuilder builder = new StringBuilder();
            if (typeAheadQuery != null) {
                builder.append(typeAheadQuery).append(" UNION ");
            }
            builder.append("SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business  FROM note_tag JOIN notes ON (note_tag.note_guid=notes.guid) JOIN notebooks ON (notebooks.guid=notes.notebook_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE notebooks.guid = ? AND tags_table.name LIKE ? GROUP BY tags_table.name")
                    .append(" UNION ");
            String sql = builder
                    .append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM notebooks JOIN notes ON (notes.notebook_guid=notebooks.guid) WHERE notebooks.guid = ? AND notes.title LIKE ? AND is_active =1 ")
                    .append(" ORDER BY type ASC").toString();
            String[] argArray = new String[args.size()];
            args.toArray(argArray);
            return db.rawQuery(sql, argArray);
        }

        @Override
        protected Cursor queryContextTag(String tag, String searchStr, SQLiteDatabase db) {
            // Context suggestions for a personal tag: notebooks containing notes with that tag and
            // titles of active tagged notes, plus cached online suggestions when the feature is
            // on.
            boolean customBuild = Evernote.isCustomBuild();
            String typeAheadQuery = null;
            if (!customBuild) {
                LOG.debug("queryContextSearchTag()::searchString=" + searchStr + " tag=" + tag, null);
            } else {
                LOG.debug("queryContextSearchTag()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            String anywhereQuery = "%" + (searchStr + "%");
            // Example: tag work becomes the grammar string tag:"work", sent to the online fetch as
            // queryStr and bound as words below.
            String grammar = "tag:\"" + tag + "\"";
            // The background fetch runs with a null notebook guid; only the grammar string scopes
            // it.
            if (AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(AccountSearchHelper.this, Evernote.getAppContext(), searchStr, true, db, false, null, grammar,
                                SearchType.CONTEXT_TAG_SEARCH);
                    }
                }).start();
                typeAheadQuery = new StringBuilder()
                        .append("SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = ")
                        .append(SearchType.CONTEXT_TAG_SEARCH).append(" AND ").append("grammar")
                        .append(" = ? AND ").append("words").append(" = ? AND ").append("is_business").append(" = 0")
                        .toString();
                args.add(searchStr);
                args.add(grammar);
            }
            // Tag name and pattern bind once for the notebook SELECT and once for the note SELECT,
            // in that order.
            args.add(tag);
            args.add(anywhereQuery);
            args.add(tag);
            args.add(anywhereQuery);
            StringBuilder builder = new StringBuilder();
            if (typeAheadQuery != null) {
                builder.append(typeAheadQuery).append(" UNION ");
            }
            builder.append("SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business FROM notebooks JOIN notes ON (notebooks.guid=notes.notebook_guid) JOIN note_tag ON (notes.guid=note_tag.note_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE tags_table.name = ? AND notebooks.name LIKE ? GROUP BY name")
                    .append(" UNION ");
            String sql = builder
                    .append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM tags_table JOIN note_tag ON (note_tag.tag_guid=tags_table.guid) JOIN notes ON (notes.guid=note_tag.note_guid) WHERE tags_table.name = ? AND notes.is_active=1 AND notes.title LIKE ? GROUP BY name")
                    .append(" ORDER BY type ASC").toString();
            String[] argArray = new String[args.size()];
            args.toArray(argArray);
            return db.rawQuery(sql, argArray);
        }

        /**
         * Returns saved searches that are personal-linked, or account-wide non-business ones; guid
         * is included for callers that open a saved search.
         */
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            return db.rawQuery(" SELECT 4 AS type, name AS name, query AS query, guid AS guid FROM saved_searches WHERE is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)",
                    null);
        }

        /**
         * Merges personal or business search history with linked-notebook history, keeps one row
         * per query text, and returns the three most recently updated.
         */
        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean forBusiness) {
            StringBuilder builder = new StringBuilder("SELECT type, name, query FROM (SELECT 1 AS type, query AS name, query AS query, updated FROM search_history WHERE is_business = ");
            builder.append(forBusiness ? 1 : 0);
            builder.append(" UNION SELECT ");
            builder.append(1);
            builder.append(" AS type, ");
            builder.append("query").append(" AS name, ").append("query").append(" AS query, ");
            builder.append("updated").append(" FROM ").append("linked_search_history").append(" WHERE ");
            builder.append("linked_notebook_guid").append(" IN (SELECT ").append("guid").append(" FROM ");
            builder.append("remote_notebooks");
            builder.append(" WHERE ");
            // The closing parentheses end both the remote_notebooks subquery and the derived
            // table, so GROUP BY, ORDER BY and the limit apply to the merged rows.
            builder.append(forBusiness ? "business_id > 0))" : "business_id = 0 OR business_id IS NULL))").append(" GROUP BY ")
                    .append("query").append(" ORDER BY ");
            return db.rawQuery(builder.append("updated").append(" DESC limit 3").toString(), null);
        }

        /**
         * Builds the same four columns as querySavedSearches but with a caller-supplied filter.
         */
        @Override
        protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String whereClause, @Nullable String[] whereArgs) {
            StringBuilder builder = new StringBuilder();
            builder.append(" SELECT ");
            builder.append(4);
            builder.append(" AS type, ");
            builder.append("name");
            builder.append(" AS name, ");
            builder.append("query").append(" AS query, ").append("guid").append(" AS guid");
            builder.append(" FROM ");
            builder.append("saved_searches");
            // With no clause, whereArgs should be null, since SQLite rejects bind values that have
            // no placeholder.
            if (whereClause != null) {
                builder.append(" WHERE ");
                builder.append(whereClause);
            }
            return db.rawQuery(builder.toString(), whereArgs);
        }

        /**
         * With no typed text, returns recent history and saved searches. Otherwise it starts a
         * background online fetch and returns either the local type-ahead UNION or, when a grammar
         * or notebook narrows the search, the offline context query.
         */
        @Override
        protected Cursor querySearchSuggestions(String constraint, String notebookGuid, String queryStr, boolean linked, SQLiteDatabase db) {
            DiagnosticsReporter.logWithPrefix(LOG, "srch | querySearchSuggestions()",
                    "searchString=" + constraint + " notebookGuid=" + notebookGuid + " searchGrammarString=" + queryStr);
            // Empty input gives the five most recent history entries plus every saved search, with
            // no type ordering.
            if (TextUtils.isEmpty(constraint)) {
                return db.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM search_history ORDER BY updated DESC limit 5) UNION SELECT 4 AS type, name AS name, query AS query FROM saved_searches",
                        null);
            }
            // Every occurrence of the token yx$xy in the grammar string becomes a slash before
            // use.
            if (!TextUtils.isEmpty(queryStr)) {
                queryStr = queryStr.replace("yx$xy", "/");
            }
            // The fetch is TYPE_AHEAD only when both notebookGuid and the grammar are null; any
            // scope makes it CONTEXT_SEARCH.
            if (AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                String finalQueryStr = queryStr;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SearchType searchType = notebookGuid == null && finalQueryStr == null
                                ? SearchType.TYPE_AHEAD
                                : SearchType.CONTEXT_SEARCH;
                        AccountSearchHelper helper = AccountSearchHelper.this;
                        fetchOnlineSuggestions(helper, helper.appContext, constraint, true, db, false, notebookGuid, finalQueryStr, searchType);
                    }
                }).start();
            }
            SearchQuery result = new SearchQuery();
            // Without a grammar or notebook the local type-ahead UNION is used. Otherwise
            // util.SearchHelper builds the context query.
            if (TextUtils.isEmpty(queryStr) && TextUtils.isEmpty(notebookGuid)) {
                buildTypeAheadQuery(constraint, result, true);
            } else {
                // The flags passed here are business false, linked taken from the caller, and
                // ordered true.
                result = com.evernote.util.SearchHelper.buildOfflineSearchQuery(this.account, constraint, notebookGuid, queryStr, false, linked, true);
            }
            return db.rawQuery(result.sql, result.getArgs());
        }

        /**
         * Combines personal, business and linked suggestions into one cursor ordered by type; no
         * online fetch is started here.
         */
        @Override
        protected Cursor queryCombinedSuggestions(String constraint, String notebookGuid, String queryStrValue, SQLiteDatabase db) {
            SearchQuery result = new SearchQuery();
            if (!TextUtils.isEmpty(queryStrValue)) {
                queryStrValue = queryStrValue.replace("yx$xy", "/");
            }
            // Without a grammar or notebook, three unordered fragments (business, personal,
            // type-ahead) are chained into one SearchQuery, sharing its growing argument list.
            if (TextUtils.isEmpty(queryStrValue) && TextUtils.isEmpty(notebookGuid)) {
                // orderBy is false in all three calls because only the final ORDER BY below is
                // valid in a compound SELECT.
                buildSuggestionQuery(constraint, result, false, true);
                result.sql = result.sql + " UNION ";
                buildSuggestionQuery(constraint, result, false, false);
                result.sql = result.sql + " UNION ";
                buildTypeAheadQuery(constraint, result, false);
                result.sql = result.sql + " ORDER BY type ASC";
            } else {
                // Three offline queries differ only in their business and linked flags: personal,
                // business, then linked. Each one's arguments are appended after the previous ones
                // so positions match the concatenated SQL.
                result = com.evernote.util.SearchHelper.buildOfflineSearchQuery(this.account, constraint, notebookGuid, queryStrValue, false, false, false);
                if (AppLocator.features().isLoggingEnabled()) {
                    LOG.debug("Personal Query:" + result.sql, null);
                }
                result.sql = result.sql + " UNION ";
                SearchQuery businessResult = com.evernote.util.SearchHelper.buildOfflineSearchQuery(this.account, constraint, notebookGuid, queryStrValue, true, false, false);
                result.sql = result.sql + businessResult.sql;
                result.args.addAll(businessResult.args);
                if (AppLocator.features().isLoggingEnabled()) {
                    LOG.debug("Business Query:" + result.sql, null);
                }
                result.sql = result.sql + " UNION ";
                SearchQuery linkedResult = com.evernote.util.SearchHelper.buildOfflineSearchQuery(this.account, constraint, notebookGuid, queryStrValue, false, true, false);
                result.sql = result.sql + linkedResult.sql + " ORDER BY type ASC";
                result.args.addAll(linkedResult.args);
                if (AppLocator.features().isLoggingEnabled()) {
                    LOG.debug("Linked Query:" + result.sql, null);
                }
            }
            return db.rawQuery(result.sql, result.getArgs());
        }

        /**
         * Business-scoped version of querySearchSuggestions: starts a business online fetch, then
         * queries business suggestions locally; the empty-text shortcut is not applied here.
         */
        @Override
        protected Cursor querySearchSuggestionsBusiness(String constraint, String notebookGuid, String queryStr, SQLiteDatabase db) {
            DiagnosticsReporter.logWithPrefix(LOG, "querySearchSuggestionsBusiness()", "searchString=" + constraint);
            if (!TextUtils.isEmpty(queryStr)) {
                queryStr = queryStr.replace("yx$xy", "/");
            }
            if (AppLocator.features().isEnabledInContext(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                String finalQueryStr = queryStr;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountSearchHelper helper = AccountSearchHelper.this;
                        fetchOnlineSuggestions(helper, helper.appContext, constraint, true, db, true, notebookGuid, finalQueryStr, SearchType.TYPE_AHEAD);
                    }
                }).start();
            }
            SearchQuery result = new SearchQuery();
            // Without narrowing, the business suggestion UNION is built with ordering; otherwise
            // the offline query builder is called with business true and linked false.
            if (TextUtils.isEmpty(queryStr) && TextUtils.isEmpty(notebookGuid)) {
                buildSuggestionQuery(constraint, result, true, true);
            } else {
                result = com.evernote.util.SearchHelper.buildOfflineSearchQuery(this.account, constraint, notebookGuid, queryStr, true, false, true);
            }
            return db.rawQuery(result.sql, result.getArgs());
        }

        /**
         * Builds suggestions in the Android search suggestion column layout: matching notebooks,
         * tags and active note titles, each with an intent string and an icon URI bound as an
         * argument.
         */
        @Override
        protected Cursor queryNotebookAndTagSuggestions(String uriQuery, SQLiteDatabase db) {
            // The trailing * is added before tokenizing, and the result feeds
            // SearchIndex.buildQuery to build the notes selection.
            String searchStr = com.evernote.util.SearchHelper.joinSearchTerms(uriQuery + "*");
            String likeStr = "%" + LikeEscaper.escapeLikePattern(uriQuery) + "%";
            StringBuilder selection = new StringBuilder("");
            SearchIndex.buildQuery(searchStr, selection, new StringBuilder(""));
            // what_order is 1 for notes, 2 for tags and 3 for notebooks, so notes list first, each
            // group sorted by text with SQLite's LOCALIZED collation.
            String sql = "SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notebooks WHERE name LIKE ? UNION SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM tags_table WHERE name LIKE ? UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1, guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE "
                    + ("is_active = 1 AND " + selection.toString())
                    + " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC";
            // Five values in placeholder order: notebook icon, notebook pattern, tag icon, tag
            // pattern, note icon; the notes branch uses the index selection and takes no pattern.
            return db.rawQuery(sql, new String[]{"android.resource://com.evernote/2131231078", likeStr,
                    "android.resource://com.evernote/2131231079", likeStr, "android.resource://com.evernote/2131231077"});
        }

        /**
         * Delegates with no grammar string and includeLinked true, so the online fetch is
         * TYPE_AHEAD only when notebookGuid is null.
         */
        @Override
        protected Cursor querySearchSuggestionsLinked(String constraint, String notebookGuid, SQLiteDatabase db) {
            LOG.debug("srch | querySearchSuggestionsLinked() called", null);
            return querySearchSuggestions(constraint, notebookGuid, null, true, db);
        }

        /**
         * Runs searchPersonal and, unless the query names a notebook, searchLinkedNotebooks, then
         * blocks until both finish. It returns null for no results, the single cursor when only
         * one search produced one, or a MergeCursor over both.
         */
        @Override
        protected Cursor searchPersonalAndLinked(@NonNull Context context, @NonNull String searchStr, @Nullable String[] projection,
                @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable String limit,
                @NonNull SQLiteDatabase db, @Nullable String groupBy, @Nullable String sortColumn) {
            String linkedSortOrder = sortOrder;
            LOG.debug("srch | search() called", null);
            // Maybe.fromCallable completes empty when searchPersonal returns null, and
            // onErrorComplete turns its failures into empty too.
            Maybe personalObservable = Maybe.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    return searchPersonal(context, searchStr, projection, selection, selectionArgs, sortOrder, groupBy, db);
                }
            }).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db)).onErrorComplete();
            String[] linkedProjection;
            // Grouped lists take both sort order and columns from SortQueryHelper; a null lookup
            // skips the linked search.
            if (groupBy != null) {
                SortQueryHelper.QueryParams params = SortQueryHelper.findQueryParams(true, sortColumn);
                if (params != null) {
                    linkedSortOrder = params.sortOrder;
                    linkedProjection = params.columns;
                } else {
                    LOG.warn(" Projection info for group by is null", null);
                    linkedProjection = null;
                }
            } else {
                linkedProjection = new TagList.TagProjection().getColumns();
                // Converts sortOrder from its getSortString(order, false) form to the
                // getSortString(order, true) form; a value that matches no order passes through
                // unchanged.
                if (!SortQueryHelper.getSortString(NoteListHelper.SortOrder.BY_NOTE_SIZE, true).equals(sortOrder)) {
                    for (NoteListHelper.SortOrder order : NoteListHelper.SortOrder.values()) {
                        String sortStringWithTablePrefix = SortQueryHelper.getSortString(order, false);
                        if (sortStringWithTablePrefix != null && sortStringWithTablePrefix.equals(sortOrder)) {
                            linkedSortOrder = SortQueryHelper.getSortString(order, true);
                            break;
                        }
                    }
                } else {
                    // When sortOrder equals the true-flag BY_NOTE_SIZE string, linked results are
                    // sorted by BY_DATE_UPDATED_91 instead.
                    LOG.warn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated",
                            null);
                    linkedSortOrder = SortQueryHelper.getSortString(NoteListHelper.SortOrder.BY_DATE_UPDATED_91, true);
                }
            }
            Maybe linkedObservable;
            // A query containing "notebook:" or a null linked projection skips the linked search.
            if (!searchStr.contains("notebook:") && linkedProjection != null) {
                linkedObservable = searchLinkedNotebooks(context, searchStr, linkedProjection, selection, selectionArgs, linkedSortOrder, groupBy, limit, db);
            } else {
                linkedObservable = Maybe.empty();
            }
            linkedObservable.onErrorComplete();
            // Merge subscribes both sources so they run on their database schedulers at the same
            // time; the list waits for both to finish.
            Flowable asyncSearches = Maybe.merge(personalObservable, linkedObservable);
            List cursorList = (List) asyncSearches.toList().blockingGet();
            int size = cursorList.size();
            // Example: personal finds notes and linked completes empty, so the list has one
            // cursor, which is returned directly without a MergeCursor.
            if (size != 0) {
                if (size != 1) {
                    MergeCursor merged = new MergeCursor((Cursor[]) cursorList.toArray(new Cursor[cursorList.size()]));
                    LOG.debug("srch | Found and merged " + merged.getCount() + " total personal + linked search results", null);
                    return merged;
                }
                Cursor firstCursor = (Cursor) cursorList.get(0);
                LOG.debug("srch | Found and merged " + firstCursor.getCount()
                        + " total personal + linked search timed out or cursor was null", null);
                return firstCursor;
            }
            LOG.debug("srch | No cursors returned", null);
            return null;
        }

        /**
         * Runs personal, business and linked searches one after another on the calling thread and
         * merges them in that order.
         */
        @Override
        protected Cursor searchAll(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            LOG.debug("srch | searchAll() called", null);
            Cursor[] cursorList = new Cursor[3];
            // Gets the caller's projection; the business and linked searches use the tag
            // projection columns instead.
            Cursor personal = searchPersonal(context, searchStr, projection, selection, selectionArgs, sortOrder, groupBy, db);
            String[] linkedProjection = new TagList.TagProjection().getColumns();
            // Blocks while the business search pages the network, unless it is served from cache
            // or the device is offline.
            Cursor business = searchInBusiness(context, searchStr, linkedProjection, selection, selectionArgs, sortOrder, groupBy, limit, offset, db);
            // Blocks until the linked search completes. With no linked results blockingGet() yields null,
            // which becomes a null slot in the merge.
            Cursor linked = searchLinkedNotebooks(context, searchStr, linkedProjection, selection, selectionArgs, sortOrder, groupBy, limit, db).blockingGet();
            cursorList[0] = personal;
            cursorList[1] = business;
            cursorList[2] = linked;
            // Entries can be null when a search found nothing or failed; MergeCursor leaves null
            // cursors out of the count and rows.
            MergeCursor merged = new MergeCursor(cursorList);
            LOG.debug("srch | Found and merged " + merged.getCount() + " total all search results", null);
            return merged;
        }

        /**
         * Searches business linked notes. A stored definition keyed by the business sentinel guid
         * is reused whenever one with usn above 0 exists. Otherwise, offline devices query the
         * local linked-note filter directly and online devices page the network into a new
         * definition. Finally linked_notes is queried for the stored guids.
         */
        @Override
        protected Cursor searchInBusiness(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            String[] resultProjection = projection;
            synchronized (SearchIndex.LOCK) {
                DiagnosticsReporter.logWithPrefix(LOG, "srch | searchInBusiness()", "for: " + searchStr);
                // The constant string LINKED_NOTEBOOK_GUID_BUSINESS marks business definitions in
                // linked_notebook_guid, keeping them apart from personal (NULL) and per-notebook
                // definitions.
                Cursor cursor = db.query("search_definitions", new String[]{"_id", "usn"},
                        "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{searchStr, String.valueOf(SearchType.SEARCH.getValue()),
                                "LINKED_NOTEBOOK_GUID_BUSINESS", String.valueOf(0)}, null, null, null);
                int localUsn;
                Long searchDef;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            searchDef = cursor.getLong(cursor.getColumnIndex("_id"));
                            localUsn = cursor.getInt(cursor.getColumnIndex("usn"));
                        } else {
                            searchDef = null;
                            localUsn = 0;
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    searchDef = null;
                    localUsn = 0;
                }
                boolean skipCacheDueToSearchPref;
                // Unlike the personal search, no usn comparison applies here: any stored
                // definition counts as current unless the test preference skips it.
                if (searchDef != null && !AppLocator.features().isAvailable() && !AppLocator.features().isBetaBuild()) {
                    skipCacheDueToSearchPref = TestPrefs.SKIP_CACHED_SEARCH_RESULTS.value();
                    LOG.debug("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference",
                            null);
                } else {
                    skipCacheDueToSearchPref = false;
                }
                // On a cache hit searchDef already holds the id used by the final query.
                if (!skipCacheDueToSearchPref && searchDef != null) {
                    LOG.info("Using cached search results.", null);
                } else {
                    // Offline results come straight from the local linked-note filter and are not
                    // stored in search_results.
                    if (DeviceHelper.isOffline(context)) {
                        String offlineSearchQuery = SearchIndex.buildLinkedNotesFilter(searchStr);
                        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                        qb.appendWhere("linked_notes.is_active=1");
                        qb.setTables("linked_notes");
                        // Without a projection the query selects every column, since
                        // resultProjection still equals the null projection.
                        Cursor result = db.rawQuery(qb.buildQuery(projection != null ? NoteQueryHelper.buildNoteQuery(qb, projection, true).columns
                                : resultProjection, selection != null ? selection + " AND " + offlineSearchQuery : offlineSearchQuery, groupBy, null, sortOrder, limit), selectionArgs);
                        if (result != null) {
                            LOG.info("Found " + result.getCount() + " local results.", null);
                        }
                        return result;
                    }
                    // Paging works like fetchOnlineResult: 200 notes per request from offset
                    // notesSearched, ending when the count is reached or a page is empty; a null
                    // page returns null.
                    int notesSearched = 0;
                    int totalNotes;
                    do {
                        NotesMetadataList result = com.evernote.util.SearchHelper.networkSearch(this.account, false, NoteSortOrder.UPDATED.getValue(),
                                notesSearched, 200, searchStr, null, true).blockingGet();
                        if (result == null) {
                            return null;
                        }
                        ContentValues cv = new ContentValues();
                        if (notesSearched == 0) {
                            List<String> searchedWordsList = result.getSearchedWords();
                            StringBuilder haveSearched;
                            if (searchedWordsList != null && searchedWordsList.size() > 0) {
                                haveSearched = new StringBuilder();
                                haveSearched.append(searchedWordsList.get(0));
                                for (int i = 1; i < searchedWordsList.size(); i++) {
                                    String term = searchedWordsList.get(i);
                                    haveSearched.append("\n");
                                    haveSearched.append(term);
                                }
                            } else {
                                haveSearched = null;
                            }
                            cv.put("grammar", searchStr);
                            cv.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                            // Stores usn 1 normally, or 0 for created or updated filters, which
                            // the usn > 0 lookup then never reuses.
                            if (!com.evernote.util.SearchHelper.hasCreatedOrUpdatedFilter(searchStr)) {
                                cv.put("usn", Integer.valueOf(1));
                            } else {
                                cv.put("usn", Integer.valueOf(0));
                            }
                            cv.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");
                            if (haveSearched != null) {
                                cv.put("words", haveSearched.toString());
                            }
                            searchDef = db.insert("search_definitions", null, cv);
                            localUsn = 0;
                        }
                        notesSearched += result.getNotes() == null ? 0 : result.getNotes().size();
                        totalNotes = result.getTotalNotes();
                        List<NoteMetadata> notes = result.getNotes();
                        if (notes == null || notes.isEmpty()) {
                            totalNotes = notesSearched;
                        }
                        if (notes != null && notes.size() > 0) {
                            db.beginTransaction();
                            // Starts from the previous page's highest usn, so localUsn ends up
                            // holding the highest note usn across all pages.
                            int highestNoteUsn = localUsn;
                            try {
                                for (NoteMetadata note : notes) {
                                    int usn = note.getUpdateSequenceNum();
                                    if (usn > highestNoteUsn) {
                                        highestNoteUsn = usn;
                                    }
                                    cv.clear();
                                    cv.put("search_def_id", searchDef);
                                    cv.put("guid", note.getGuid());
                                    db.insert("search_results", null, cv);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                LOG.error(e.toString(), e);
                            }
                            db.endTransaction();
                            localUsn = highestNoteUsn;
                        }
                    } while (notesSearched < totalNotes);
                    LOG.info("srch searchInBusiness()::Retrieved " + totalNotes + " results.", null);
                }
                // Every business result row is linked to the definition found or just inserted.
                String subQuery = "SELECT guid FROM search_results WHERE search_def_id='" + searchDef + "'";
                String selection2 = selection == null ? "linked_notes.guid IN (" + subQuery + ") AND linked_notes.is_active=1 "
                        : selection + " AND linked_notes.guid IN (" + subQuery + ") AND linked_notes.is_active=1 ";
                String tableName = "linked_notes";
                if (projection != null) {
                    NoteQueryHelper.QueryParts parts = NoteQueryHelper.buildNoteQuery(null, projection, true);
                    resultProjection = parts.columns;
                    if (parts.table != null) {
                        tableName = parts.table;
                    }
                }
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(tableName);
                String query = qb.buildQuery(resultProjection, selection2, groupBy, null, sortOrder, limit);
                // offset is added as a quoted SQL literal, e.g. 20 becomes OFFSET '20', keeping
                // its text out of the statement as raw SQL.
                return db.rawQuery(offset != null ? query + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : query, selectionArgs);
            }
        }

        /**
         * Searches one linked notebook. It reads the stored definition and the notebook's server
         * usn together, refreshes from the network when needed, requests a sync if results are
         * newer than the notebook, and then queries linked_notes for the stored guids. Any
         * failure, including an unknown notebook, completes empty.
         */
        @Override
        protected Maybe<Cursor> searchInLinkedNotebook(Context context, String searchStr, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {
            DiagnosticsReporter.logWithPrefix(LOG, "srch | searchInLinkedNotebook()::linked Searching", " for: " + searchStr);
            // The first source emits the first stored definition or SearchState.EMPTY; the second
            // emits the notebook's usn or errors when the guid is not in remote_notebooks, which
            // is logged and then turned into an empty result at the end.
            Single searchStateSingle = Single.zip(((Query.SqliteQuery) ((Query.SqliteQuery) ((Query.SqliteQuery) Query.forTable("search_definitions")
                    .setProjection("_id", "usn")).setSelection("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?"))
                    .setSelectionArgs(searchStr, String.valueOf(SearchType.SEARCH.getValue()), linkedNotebookGuid, String.valueOf(0)))
                    .observe(db, SearchState.CONVERTER).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db)).first(SearchState.EMPTY),
                    ((Query.SqliteQuery) ((Query.SqliteQuery) Query.forTable("remote_notebooks")
                    .setProjection("usn")).whereEquals("guid", linkedNotebookGuid)).observe(db, CursorConverter.INTEGER_CONVERTER).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db)).firstOrError()
                    .doOnError(new Consumer() {
                @Override
                public void accept(Object error) throws Exception {
                    LOG.error("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db", null);
                }
            }), new BiFunction() {
                @Override
                public Object apply(Object o, Object o1) throws Exception {
                    SearchState searchState = (SearchState) o;
                    // Records the notebook's server usn in the state for the refresh and sync
                    // checks below.
                    int notebookUsn = searchState.serverUsn = (Integer) o1;
                    long searchDefinitionId = searchState.searchDefinitionId;
                    boolean skipCacheDueToSearchPref;
                    if (searchDefinitionId != -1L && notebookUsn <= searchState.usn && !AppLocator.features().isAvailable() && !AppLocator.features().isBetaBuild()) {
                        skipCacheDueToSearchPref = TestPrefs.SKIP_CACHED_SEARCH_RESULTS.value();
                        if (skipCacheDueToSearchPref) {
                            LOG.debug("searchInLinkedNotebook(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference",
                                    null);
                        }
                    } else {
                        skipCacheDueToSearchPref = false;
                    }
                    // A refresh is needed when the test preference skips the cache, no definition
                    // exists, or the notebook's usn has moved past the stored usn; e.g. stored 50,
                    // server 52 refreshes.
                    searchState.needsRefresh = skipCacheDueToSearchPref || searchState.searchDefinitionId == -1L || searchState.serverUsn > searchState.usn;
                    return searchState;
                }
            }).flatMap(new Function() {
                @Override
                public Object apply(Object o1) throws Exception {
                    SearchState state = (SearchState) o1;
                    Single single;
                    // The network work runs only on the refresh path; otherwise the stored state
                    // passes through unchanged.
                    if (state.needsRefresh) {
                        int serverUsn = state.serverUsn;
                        // Fetches the linked notebook's results from the service and stores them as a new search definition
                        Maybe refresh = Maybe.fromCallable(() -> {
                            int notesSearched = 0;
                            int pageTotal;
                            do {
                                // Passes the linked notebook's link info from the account's
                                // notebook util so the service searches that shared notebook.
                                NotesMetadataList page = com.evernote.util.SearchHelper.networkSearch(account, false, NoteSortOrder.UPDATED.getValue(),
                                        notesSearched, 200, searchStr, account.getNotebookUtil().getLinkedNotebookLinkInfo(linkedNotebookGuid), false).blockingGet();
                                if (page == null) {
                                    return null;
                                }
                                ContentValues cv = new ContentValues();
                                if (notesSearched == 0) {
                                    cv.put("grammar", searchStr);
                                    cv.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                                    // Stored usn is the server usn, or 0 for created or updated
                                    // filters so those are never reused.
                                    cv.put("usn", Integer.valueOf(com.evernote.util.SearchHelper.hasCreatedOrUpdatedFilter(searchStr) ? 0 : serverUsn));
                                    cv.put("linked_notebook_guid", linkedNotebookGuid);
                                    state.searchDefinitionId = db.insert("search_definitions", null, cv);
                                    // After inserting the definition, state.usn is reset and then
                                    // raised to the highest note usn on the returned pages.
                                    state.usn = 0;
                                }
                                notesSearched += page.getNotes() == null ? 0 : page.getNotes().size();
                                pageTotal = page.getTotalNotes();
                                List<NoteMetadata> pageNotes = page.getNotes();
                                if (pageNotes == null || pageNotes.isEmpty()) {
                                    pageTotal = notesSearched;
                                }
                                if (pageNotes != null && pageNotes.size() > 0) {
                                    db.beginTransaction();
                                    try {
                                        for (NoteMetadata note : pageNotes) {
                                            // Tracks the newest note seen, compared with serverUsn
                                            // in the next step.
                                            if (note.getUpdateSequenceNum() > state.usn) {
                                                state.usn = note.getUpdateSequenceNum();
                                            }
                                            cv.clear();
                                            cv.put("search_def_id", Long.valueOf(state.searchDefinitionId));
                                            cv.put("guid", note.getGuid());
                                            db.insert("search_results", null, cv);
                                        }
                                        db.setTransactionSuccessful();
                                    } catch (Exception ex) {
                                        LOG.error(ex.toString(), ex);
                                    }
                                    db.endTransaction();
                                }
                            } while (notesSearched < pageTotal);
                            return state;
                        }).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db)).onErrorComplete();
                        
                        // A null page or an error leaves the Maybe empty, and toSingle(state)
                        // still emits the state, so the query uses whatever definition id the
                        // state holds by then.
                        single = refresh.toSingle(state);
                    } else {
                        LOG.info("Using cached search results.", null);
                        single = Single.just(state);
                    }
                    return single;
                }
            }).map(new Function() {
                @Override
                public Object apply(Object o) throws Exception {
                    SearchState state = (SearchState) o;
                    // Notes newer than the notebook's recorded usn mean local linked data lags, so
                    // a sync is requested.
                    if (state.usn > state.serverUsn) {
                        LOG.info("Search has notes that are not up to date.  Starting sync", null);
                        SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date," + EvernoteProvider.class.getName());
                    }
                    return state;
                }
            }).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db));
            // Turns the state into the final cursor: empty when no definition id exists, otherwise
            // an async query over linked_notes for the stored guids.
            Function cursorMapper = new Function() {
                @Override
                public Object apply(Object o1) throws Exception {
                    SearchState state = (SearchState) o1;
                    Maybe<Cursor> result;
                    // -1 means no stored definition and no successful refresh, so there is nothing
                    // to query.
                    if (state.searchDefinitionId == -1L) {
                        result = Maybe.empty();
                    } else {
                        String subQuery = "SELECT guid FROM search_results WHERE search_def_id='" + state.searchDefinitionId + "'";
                        String prefix = selection == null ? "" : selection + " AND ";
                        String tableName = "linked_notes";
                        // The selection ties linked_notes to remote_notebooks by notebook_guid and
                        // to this notebook by linked_notebook_guid, and keeps only active notes.
                        StringBuilder s = new StringBuilder().append(prefix).append("linked_notes").append(".").append("guid").append(" IN (");
                        s.append(subQuery).append(") AND ").append("linked_notes").append(".");
                        s.append("is_active").append("= 1 AND ").append("linked_notes").append(".");
                        s.append("notebook_guid").append("=").append("remote_notebooks").append(".");
                        s.append("notebook_guid").append(" AND ").append("linked_notes").append(".");
                        // The notebook guid is escaped into a quoted literal because it is
                        // embedded in the SQL text, not bound.
                        String selection2 = s.append("linked_notebook_guid").append("=")
                                .append(DatabaseUtils.sqlEscapeString(linkedNotebookGuid)).append(" AND ")
                                .append("linked_notes.source_app LIKE 'obnevio.voicenote.%' ").toString();
                        String[] projectionToUse = projection;
                        if (projectionToUse != null) {
                            NoteQueryHelper.QueryParts parts = NoteQueryHelper.buildNoteQuery(null, projectionToUse, true);
                            projectionToUse = parts.columns;
                            String partsTable = parts.table;
                            if (partsTable != null) {
                                tableName = partsTable;
                            }
                        }
                        Query.SqliteQuery asyncQuery = (Query.SqliteQuery) ((Query.SqliteQuery) ((Query.SqliteQuery) ((Query.SqliteQuery) Query.forTable(tableName)
                                .setProjection(projectionToUse)).setSelection(selection2)).setSelectionArgs(selectionArgs)).setSortOrder(sortOrder);
                        asyncQuery.setGroupBy(groupBy);
                        asyncQuery.setLimit(limit);
                        // Query failures complete empty so one bad notebook does not fail the
                        // merged search.
                        result = asyncQuery.fetchAsync(db).onErrorComplete(throwable -> true).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db));
                    }
                    return result;
                }
            };
            
            // The final onErrorComplete covers failures from the zip and refresh stages, including
            // the missing-notebook error.
            return searchStateSingle.flatMapMaybe(cursorMapper).onErrorComplete();
        }
    }

    /**
     * Mutable holder passed along the linked-notebook chain; each stage reads and updates the same
     * instance.
     */
    private static final class SearchState {
        /**
         * Builds state from a search_definitions row: needsRefresh false, serverUsn 0 until the
         * zip fills it in.
         */
        static final CursorConverter<SearchState> CONVERTER = new CursorConverter() {
            @Override
            @Nullable
            public Object convert(@NonNull Cursor cursor) {
                return new SearchState(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("usn")), false, 0);
            }
        };
        /**
         * Default when no definition row exists: id -1 forces a refresh in the zip step.
         */
        static final SearchState EMPTY = new SearchState(-1L, -1, false, -1);
        /**
         * searchDefinitionId is the stored definition id or -1. usn is the stored or highest seen
         * note usn. needsRefresh is decided in the zip step, and serverUsn is the notebook's usn
         * from remote_notebooks.
         */
        long searchDefinitionId;
        int usn;
        boolean needsRefresh;
        int serverUsn;

        SearchState(long id, int usn, boolean needsRefresh, int serverUsn) {
            this.searchDefinitionId = id;
            this.usn = usn;
            this.needsRefresh = needsRefresh;
            this.serverUsn = serverUsn;
        }
    }

    /**
     * SQL text with positional arguments; builders append to sql and args together, so an
     * argument's index must match its placeholder's position in the final statement.
     */
    public static final class SearchQuery {
        public String sql = "";
        /**
         * Entries may be added before their SQL fragment is appended; only their relative order
         * matters.
         */
        public List<String> args = new ArrayList<>();

        /**
         * Copies args into a new array in insertion order for rawQuery.
         */
        public String[] getArgs() {
            String[] ret = new String[this.args.size()];
            this.args.toArray(ret);
            return ret;
        }
    }
}
