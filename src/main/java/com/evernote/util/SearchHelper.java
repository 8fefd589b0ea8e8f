/*
 * Builds local SQL for offline note search, runs server-side note searches and type-ahead
 * suggestions, and tokenizes, normalizes and CJK-spaces search text. buildOfflineSearchQuery
 * tokenizes the search grammar, collects field qualifiers into a SearchFilter, then builds up to
 * four SELECTs (tag, notebook, shared notebook, note title), each yielding type, name, query and
 * is_business columns, and joins them with UNION. All bind arguments go into one shared list in
 * the same order as the ? placeholders appear across the joined SQL, so moving a clause in one
 * sub-query means moving its argument additions too. networkSearch and getSearchSuggestions pick a
 * linked-notebook, business or personal session, run the request over its sync connection and
 * release that connection in a finally block.
 */
package com.evernote.util;

import io.reactivex.Maybe;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.SearchSuggestionQuery;
import com.evernote.edam.notestore.SearchSuggestionResult;
import com.evernote.sharing2.SearchSuggestionResultSpec;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper.SearchQuery;
import com.evernote.logging.tagged.TaggedLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static state and helpers; the nested SearchFilter is the one mutable object, created
 * fresh for each offline query.
 */
public class SearchHelper {

    protected static final TaggedLogger LOG = new TaggedLogger(SearchHelper.class.getSimpleName(), null);
    /**
     * Matches one token: an optional leading "-", then either a double-quoted phrase (escaped
     * quotes allowed, closing quote optional) or a run of characters that are not separators,
     * control characters, quotes or colons, optionally followed by ":" and a quoted or bare value
     * and an optional trailing "*". Trailing hyphens are consumed but fall outside group 1, so
     * they never reach the returned token.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("(-?((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]+(:((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]*)))?\\*?)))-*");
    /**
     * Anchored at the start: an optional "-", a letter, then letters or digits, then a colon, so
     * "tag:work" and "-created:day" match while "2x:y" and a leading quote do not.
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("^-?[A-Za-z][A-Za-z0-9]*:");
    // Common stop words that never get a trailing wildcard
    public static final List<String> STOP_WORDS = Collections.unmodifiableList(Arrays.asList(new String[]{"a", "an", "and", "are",
            "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or",
            "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with"}));

    /**
     * Mutable holder filled by the token loop in buildOfflineSearchQuery; its lists are only
     * appended to, in token order, and are read afterwards by each sub-query builder.
     */
    public static class SearchFilter {
        /**
         * Holds the whole qualifier token, such as "-created:week", not just its value; each date
         * token overwrites the previous one, so the last one wins.
         */
        public String dateFilter;
        public ArrayList<String> tags = new ArrayList<>();
        /**
         * Capacity 2 fits a lower and an upper bound, but more values may be added; after sorting
         * only the two smallest are bound.
         */
        public ArrayList<Double> latitudes = new ArrayList<>(2);
        public ArrayList<Double> longitudes = new ArrayList<>(2);
        /**
         * Holds LIKE patterns such as "image%"; they are uppercased only when bound, not when
         * stored.
         */
        public ArrayList<String> mimeTypes = new ArrayList<>();
        /**
         * Holds LIKE patterns with "*" already turned into "%".
         */
        public ArrayList<String> sources = new ArrayList<>();

        /**
         * Returns true when a date qualifier is stored in dateFilter; getDateParams and the
         * date-range blocks of buildOfflineSearchQuery use it as their guard.
         */
        public boolean hasTagFilter() {
            return !TextUtils.isEmpty(dateFilter);
        }

        /**
         * A latitude pair without a longitude pair, or the reverse, leaves the location filter off
         * and the stored values are ignored.
         */
        public boolean hasLocationFilter() {
            // Needs two values in each list because the callers read two entries from each.
            return latitudes.size() >= 2 && longitudes.size() >= 2;
        }

        public boolean hasMimeFilter() {
            return !mimeTypes.isEmpty();
        }

        public boolean hasSourceFilter() {
            return !sources.isEmpty();
        }

        public boolean hasTagNameFilter() {
            return !tags.isEmpty();
        }

        /*
         * Returns strings that can be appended to a basic query:
         *  [0] - field to filter, e.g. 'created'
         *  [1] - inequality, e.g. ' >= '
         *  [2] - long value (epoch time)
         */

        public String[] getDateParams(boolean shared) {
            // Returns null when no date qualifier is stored, so every caller checks the result
            // before indexing it.
            if (!hasTagFilter()) {
                return null;
            }
            // Tests the whole token, so both "created:x" and "-created:x" pick "created"; every
            // other date token gives "updated".
            String tField = dateFilter.contains("created") ? "created" : "updated";
            // A leading "-" turns the bound into an upper one: "-created:month" keeps notes
            // created at or before the start of this month, while "created:month" keeps those at
            // or after it.
            String inequality = dateFilter.startsWith("-") ? " <= " : " >= ";

            /**
             * Compute the actual Epoch value for the date token.
             * These are used to filter the 'linked_notes' / 'notes' table.
             */

            try {
                // Takes the text between the first and second colon. With -1 a trailing empty
                // value is kept, so "created:" yields "", which reaches the default branch, fails
                // to parse and ends in the catch.
                String key = dateFilter.split(":", -1)[1];
                // The calendar starts at local midnight today and only date fields are changed, so
                // the resulting millis fall at the start of a day.
                Calendar c = new GregorianCalendar();
                // Clearing the time fields first means every branch below ends on a local
                // midnight, since the branches only move date fields.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                switch (key) {
                    case "day":
                        // DO NOTHING, this is the default setting for Calendar Object
                        break;

                    case "day-1":
                        c.add(Calendar.DATE, -1);
                        break;

                    case "week":
                        // Moves to the Monday of the calendar's current week, keeping the cleared
                        // time of day.
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;

                    case "week-1":
                        // Steps back one week, then to that week's Monday, giving the start of the
                        // previous week.
                        c.add(Calendar.WEEK_OF_MONTH, -1);
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;

                    case "month":
                        // Example: today at midnight becomes day 1 of the current month at
                        // midnight.
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;

                    case "month-1":
                        // Order matters: stepping back a month before setting day 1 always lands
                        // on the first of the previous month, whatever today's day of month is.
                        c.add(Calendar.MONTH, -1);
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;

                    // "year" starts on January 1st of the current year
                    case "year":
                        // Month index 0 is January, and set(y, m, d) leaves the zeroed hour fields
                        // alone, so this gives January 1st of this year at local midnight.
                        c.set(c.get(Calendar.YEAR), 0, 1);
                        break;

                    case "year-1":
                        // Goes back one year and then to January 1st, giving the start of the
                        // previous calendar year.
                        c.add(Calendar.YEAR, -1);
                        c.set(Calendar.MONTH, 0);
                        c.set(Calendar.DATE, 1);
                        break;


                    default:
                        // Any other value is read as an eight-digit yyyyMMdd date; parse yields
                        // local midnight of that day and replaces the calendar's whole time, and
                        // text that cannot be parsed throws into the catch below.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        c.setTime(format.parse(key));
                        break;
                }

                // Example: "-updated:day-1" gives {"updated", " <= ", millis of yesterday's local
                // midnight}; callers append the three parts straight after the table name.
                return new String[]{tField, inequality, String.valueOf(c.getTimeInMillis())};
            } catch (ParseException e) {
                // A parse failure is logged and falls through to null, so callers leave the date
                // condition out instead of failing.
                LOG.error("getDateParams()::error", e);
            }

            return null;
        }


        public ArrayList<Double> getSortedLatitudes() {
            // Sorts the filter's own list in place and returns that same list, so index 0 is the
            // lower bound; with 40.0 and 30.0 stored the bound order becomes 30.0, 40.0.
            Collections.sort(latitudes);
            return latitudes;
        }

        public ArrayList<Double> getSortedLongitudes() {
            Collections.sort(longitudes);
            return longitudes;
        }

        /**
         * Returns null rather than an empty array; callers only use it after hasTagNameFilter is
         * true.
         */
        public String[] getTagArray() {
            if (tags.isEmpty()) {
                return null;
            }
            String[] array = new String[tags.size()];
            tags.toArray(array);
            return array;
        }

    }

    /**
     * Append spaces around CJK characters in a string to separate words
     *
     * @param queryString the string to process
     * @return a modified string
     */
    public static StringBuilder addCjkSpacing(String queryString) {
        // Copies the string into a builder and delegates; the returned builder is new, not the
        // copy.
        return addCjkSpacing(new StringBuilder(queryString));
    }

    /**
     * Collapses whitespace runs to one character, drops leading whitespace and surrounds each CJK
     * character with single spaces so each one is its own term. Example: "ab中文c" becomes "ab 中 文
     * c", because a space is added before a CJK character only when the output does not already
     * end in one.
     */
    public static StringBuilder addCjkSpacing(StringBuilder queryString) {
        int length = queryString.length();
        StringBuilder result = new StringBuilder();
        // Starts as true so whitespace at the very start of the input is skipped.
        boolean lastCharWhiteSpace = true;
        for (int i = 0; i < length; ++i) {
            char t = queryString.charAt(i);
            // U+00A0 is listed apart because Character.isWhitespace does not count the
            // non-breaking space.
            boolean isWhiteSpace = Character.isWhitespace(t) || t == '\u00a0';
            // Skips whitespace after whitespace, and also after a CJK character, whose trailing
            // space was already written.
            if (isWhiteSpace && lastCharWhiteSpace) {
                continue;
            }

            if (isCjkCodePoint(t)) {
                if (!lastCharWhiteSpace) {
                    result.append(" ");
                }
                result.append(t);
                // No space is added after the last input character, so a string ending in a CJK
                // character has no trailing space.
                if (i + 1 < length) {
                    result.append(" ");
                }
                // Marks the added space as whitespace so a real space that follows is dropped
                // rather than doubled.
                lastCharWhiteSpace = true;
            } else {
                result.append(t);
                lastCharWhiteSpace = isWhiteSpace;
            }
        }

        return result;
    }

    /**
     * Build the coordinate clause used when querying by geo-location.
     */
    private static String buildCoordinateClause(boolean shared) {
        // Emits four placeholders in the order latitude low, latitude high, longitude low,
        // longitude high; every caller adds the sorted bounds in exactly that order.
        String tableName = shared ? "linked_notes" : "notes";
        return StringHelper.joinNonEmpty("", tableName, ".", "latitude", " >= ? AND ", tableName, ".", "latitude", " <= ? AND ",
                tableName, ".", "longitude", " >= ? AND ", tableName, ".", "longitude", " <= ? ");
    }

    private static String buildNotebookJoin(boolean shared) {
        // Shared notes join remote_notebooks on linked_notes.notebook_guid =
        // remote_notebooks.notebook_guid; personal notes join notebooks on notes.notebook_guid =
        // notebooks.guid.
        String remoteNot = shared ? "remote_notebooks" : "notebooks";
        String note = shared ? "linked_notes" : "notes";
        String notebookGuid = shared ? "notebook_guid" : "guid";
        return StringHelper.joinNonEmpty("", " JOIN ", remoteNot, " ON (", note, ".", "notebook_guid", " = ", remoteNot, ".", notebookGuid, ") ");
    }

    private static String buildNotebookWhere(boolean shared) {
        String remoteNot = shared ? "remote_notebooks" : "notebooks";
        String notebookGuid = shared ? "notebook_guid" : "guid";
        // Always begins with WHERE and holds one placeholder, so callers append it as the first
        // condition and add notebookGuid to the arguments right after.
        return StringHelper.joinNonEmpty("", " WHERE ", remoteNot, ".", notebookGuid, " = ?");
    }

    /**
     * Search for notes.
     *
     * @param a               The Evernote account
     * @param searchBoxQuery  The query string, e.g. "proje"
     * @param notebookGuid    The notebook Guid to search against or null for all notebooks
     * @param searchGrammar   contains search terms that include field qualifiers, e.g. "notebook:work tag:proposal"
     * @param fSearchBusiness true if querying for business notes
     * @param fSearchLinked   true if querying for linked notes
     * @param fSortByType     Set this to true if you want to sort by result type
     * @return SearchQuery
     */

    public static SearchQuery buildOfflineSearchQuery(AbstractAccount a, String searchBoxQuery, String notebookGuid,
                                                            String searchGrammar, boolean fSearchBusiness, boolean fSearchLinked, boolean fSortByType) {

        // Controls the SQL debug logging at the end of the method; it is on for every build that
        // is not a custom build.
        boolean DEBUG_SQL = !Evernote.isCustomBuild();
        DiagnosticsReporter.logWithPrefix(LOG, "getOfflineSearchQuery()",
                "searchBoxQuery:" + searchBoxQuery + " notebookGuid:" + notebookGuid + " searchGrammar:" + searchGrammar +
                        " isLinked?:" + fSearchLinked + " isBusiness?:" + fSearchBusiness);

        SearchQuery result = new SearchQuery();
        SearchFilter filter = new SearchFilter();

        // Only field-qualified tokens shape the filter and plain words are ignored here, because
        // the LIKE text comes from searchBoxQuery. A null grammar gives an empty token list.
        for (String token : parseSearchTerms(searchGrammar)) {

            if (SearchHelper.looksLikeFieldQuery(token)) {
                // Quotes are removed before the prefix checks, so "tag:\"my tag\"" becomes "tag:my
                // tag" and adds the tag "my tag".
                token = token.replace("\"", "").trim();
                if (token.startsWith("tag:")) {
                    // Only "tag:" adds a tag; a negated "-tag:" token matches no branch in this
                    // chain and is dropped.
                    filter.tags.add(token.substring(4).trim());

                } else if (token.startsWith("latitude:")) {
                    // Both "latitude:" and "-latitude:" add a bound; the sign only picks which
                    // prefix length is cut off, and a value that isn't numeric is logged and
                    // skipped.
                    addCoordinate(filter.latitudes, token.substring(9).trim());

                } else if (token.startsWith("-latitude:")) {
                    addCoordinate(filter.latitudes, token.substring(10).trim());

                } else if (token.startsWith("longitude:")) {
                    addCoordinate(filter.longitudes, token.substring(10).trim());

                } else if (token.startsWith("-longitude:")) {
                    addCoordinate(filter.longitudes, token.substring(11).trim());

                } else if (token.startsWith("updated:") || token.startsWith("-updated:") ||
                        token.startsWith("-created:") || token.startsWith("created:")) {
                    // Every date qualifier goes to the one dateFilter field, so a second date
                    // token replaces the first.
                    filter.dateFilter = token;

                } else if (token.startsWith("resource:")) {
                    // Checks the whole token, so "resource:image/png" adds "image%"; resource
                    // types other than image or audio add nothing.
                    if (token.contains("image")) {
                        filter.mimeTypes.add("image%");
                    } else if (token.contains("audio")) {
                        filter.mimeTypes.add("audio%");
                    }

                } else if (token.startsWith("source:")) {
                    // Keeps only the text between the first two colons; "source:web*" becomes
                    // "web" plus "%", the SQL wildcard.
                    token = token.split(":", -1)[1];
                    token = token.replace("*", "%");   // Convert to sql wildcard matching
                    filter.sources.add(token);
                }
            }
        }

        // Computed once and reused by the tag, notebook and title sub-queries; null means no date
        // condition is added anywhere.
        String[] dateArgs = filter.getDateParams(fSearchBusiness);
        List<String> queryArgs = new ArrayList<>();

        // Stays null when no MIME type was collected; it is only read inside hasMimeFilter blocks,
        // so it is never iterated while null.
        String[] mimeArgs = filter.mimeTypes.isEmpty() ? null : new String[filter.mimeTypes.size()];
        if (mimeArgs != null) {
            filter.mimeTypes.toArray(mimeArgs);
        }

        String[] sourceArgs = filter.sources.isEmpty() ? null : new String[filter.sources.size()];
        if (sourceArgs != null) {
            filter.sources.toArray(sourceArgs);
        }


        // Business searches and linked searches both read the linked_* tables; only the notebook
        // and shared-notebook sub-queries tell them apart.
        boolean isSearchingSharedNotes = fSearchBusiness || fSearchLinked;
        // WARNING Business notebooks are a subset of linked notebooks
        String noteTable = isSearchingSharedNotes ? "linked_notes" : "notes";
        String noteTagTable = isSearchingSharedNotes ? "linked_note_tag" : "note_tag";
        String tagTable = isSearchingSharedNotes ? "linked_tags_table" : "tags_table";
        String notebookTable = isSearchingSharedNotes ? "remote_notebooks" : "notebooks";
        String column = isSearchingSharedNotes ? "share_name" : "name";

        StringBuilder queryMatchTag = null;
        StringBuilder queryMatchNotebook = null;
        StringBuilder queryMatchNoteTitle = null;
        /*
         * Build the query to retrieve 'TAG' results
         */

        if (!filter.hasTagNameFilter() && !TextUtils.isEmpty(searchBoxQuery)) {

            // The tag sub-query is built only when the grammar has no tag: qualifier and the box
            // text is non-empty; the table names are reset here because later blocks reassign
            // them.
            tagTable = isSearchingSharedNotes ? "linked_tags_table" : "tags_table";
            noteTagTable = isSearchingSharedNotes ? "linked_note_tag" : "note_tag";

            noteTable = isSearchingSharedNotes ? "linked_notes" : "notes";
            // The is_business column value is a quoted SQL literal, '1' for business searches and
            // '0' otherwise, inlined rather than bound.
            String placeholder = DatabaseUtils.sqlEscapeString(String.valueOf(fSearchBusiness ? 1:0));


            // Type 2 marks tag results
            String select = StringHelper.joinNonEmpty("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(2))
                    , " AS type, ", tagTable, ".", "name", " AS name, ", tagTable, ".", "guid", " AS query, ", placeholder, " AS is_business FROM "
                    , tagTable, " JOIN ", noteTagTable, " ON (", noteTagTable, ".", "tag_guid", "=", tagTable, ".", "guid", ") JOIN ", noteTable
                    ," ON (", noteTable, ".", "guid", "=", noteTagTable, ".", "note_guid", ") ");

            // Tags reach notes through the note-tag link table, so only tags attached to notes
            // that pass the filters below can match.
            queryMatchTag = new StringBuilder(select );

            /*
             * Add a JOIN clause if the query has a MIME field - note this requires a resource table join
             */

            if (filter.hasMimeFilter()) {
                // Every JOIN must come before the first WHERE, so the resource join goes in before
                // any condition is written.
                queryMatchTag.append(buildResourceJoin(isSearchingSharedNotes));
            }

            // Records whether a WHERE has been written yet; each later condition uses it to pick "
            // WHERE " or " AND ".
            boolean hasPreviousWhereClause = false;

            // Add the notebookGuid to the command
            if (!TextUtils.isEmpty(notebookGuid)) {
                queryMatchTag.append(buildNotebookJoin(isSearchingSharedNotes));
                queryMatchTag.append(buildNotebookWhere(isSearchingSharedNotes));
                // The argument is added right after its placeholder is written, keeping argument
                // order equal to placeholder order.
                queryArgs.add(notebookGuid);
                hasPreviousWhereClause = true;
            }

            // Add the source filter clause to the command
            if (filter.hasSourceFilter()) {
                queryMatchTag.append(buildSourceClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.sources.size()));
                // One argument per source pattern, in the same order as the OR terms from
                // buildSourceClause.
                Collections.addAll(queryArgs, sourceArgs);
                hasPreviousWhereClause = true;
            }

            /*
             * Append the resource field to the search
             */

            if (filter.hasMimeFilter()) {
                queryMatchTag.append(buildMimeClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.mimeTypes.size()));
                for (String arg : mimeArgs) {
                    // Patterns are uppercased when bound, so "image%" is bound as "IMAGE%".
                    queryArgs.add(arg.toUpperCase());
                }
                hasPreviousWhereClause = true;
            }

            /*
             * Append location field to the search (if any)
             */

            if (filter.hasLocationFilter()) {
                if (hasPreviousWhereClause) {
                    queryMatchTag.append(" AND ");
                } else {
                    queryMatchTag.append(" WHERE ");
                    hasPreviousWhereClause = true;
                }
                // There cannot be multiple locations
                queryMatchTag.append(buildCoordinateClause(isSearchingSharedNotes));
                // Sorting puts the smaller value at index 0, matching the ">= ? AND <= ?" order in
                // the coordinate clause.
                List<Double> lats = filter.getSortedLatitudes();
                List<Double> lons = filter.getSortedLongitudes();
                // lats.get(0) < lats.get(1)
                queryArgs.add(String.valueOf(lats.get(0)));
                queryArgs.add(String.valueOf(lats.get(1)));
                // lons.get(0) < lons.get(1)
                queryArgs.add(String.valueOf(lons.get(0)));
                queryArgs.add(String.valueOf(lons.get(1)));
            }

            /*
             * Append date range to the search (if any)
             */

            if (filter.hasTagFilter() && dateArgs != null) {
                if (hasPreviousWhereClause) {
                    queryMatchTag.append(" AND ");
                } else {
                    queryMatchTag.append(" WHERE ");
                    hasPreviousWhereClause = true;
                }
                // The epoch millis are appended as a literal, not a placeholder, so no argument is
                // added for the date condition.
                queryMatchTag.append(noteTable).append(".").append(dateArgs[0]).append(dateArgs[1]).append(dateArgs[2]);

            }

            // The active-note and LIKE conditions always follow, so the sub-query always ends up
            // with a WHERE clause.
            if (hasPreviousWhereClause) {
                queryMatchTag.append(" AND ");
            } else {
                queryMatchTag.append(" WHERE ");
            }
            queryMatchTag.append(noteTable).append(".").append("is_active").append(" = 1 AND ");
            if (!isSearchingSharedNotes) {
                // For personal notes the user id of the current account is formatted into the
                // filter text from NoteQueryHelper and added as one more condition.
                queryMatchTag.append(String.format(NoteQueryHelper.notOwnedVelvitraNotesFilter, AppLocator.accountManager().getAccount().getUserId())).append(" AND ");
            }
            queryMatchTag.append(tagTable).append(".").append("name").append(" LIKE ?");
            queryMatchTag.append(" GROUP BY ").append(tagTable).append(".").append("name");
            // The LIKE placeholder is last in this sub-query, so its argument is added last; a box
            // text of "  proj " binds as "%proj%".
            queryArgs.add("%" + searchBoxQuery.trim() + "%");
        }

        // The notebook sub-query needs an empty notebookGuid, a non-empty box text and a
        // non-business search.
        if( TextUtils.isEmpty(notebookGuid) && !TextUtils.isEmpty(searchBoxQuery) && !fSearchBusiness) {
            /*
             * Build the query to retrieve 'NOTEBOOK' results
             */
            notebookTable = fSearchLinked ? "remote_notebooks" : "notebooks";
            column = fSearchLinked ? "share_name" : "name";
            noteTable = fSearchLinked ? "linked_notes" : "notes";

            // Business searches never reach this block, so isSearchingSharedNotes equals
            // fSearchLinked here and the guid column always matches the chosen notebook table.
            String guid = isSearchingSharedNotes ? "notebook_guid" : "guid";
            String placeholder = DatabaseUtils.sqlEscapeString(String.valueOf(fSearchBusiness ? 1:0));

            String select = StringHelper.joinNonEmpty("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(3))
                    , " AS type, ", notebookTable, ".", column, " AS name, ", notebookTable, ".", guid, " AS query, ", placeholder, " AS is_business FROM "
                    , notebookTable, " JOIN ", noteTable, " ON (", noteTable, ".", "notebook_guid", "=", notebookTable, ".", guid, ") ");

            // Notebooks are joined to their notes so the note filters below decide which notebooks
            // can match.
            queryMatchNotebook = new StringBuilder(select);
            /*
             * Add a JOIN clause if the query has a MIME field - note this requires for a resource table join
             */

            if (filter.hasMimeFilter()) {
                queryMatchNotebook.append(buildResourceJoin(isSearchingSharedNotes));
            }


            boolean hasPreviousWhereClause = false;

            /**
             * Append the tag field to the search (if any)
             */

            if (filter.hasTagNameFilter()) {
                // The tag join adds one row per tag, and the IN clause starts with WHERE because
                // it is always the first condition in this sub-query.
                queryMatchNotebook.append(buildTagJoin(isSearchingSharedNotes));
                queryMatchNotebook.append(buildTagNameInClause(false, isSearchingSharedNotes, filter.tags.size()));
                String[] tagArray = filter.getTagArray();
                for (String arg : tagArray) {
                    // Tag names are uppercased to match the UPPER(name) comparison in the IN
                    // clause.
                    queryArgs.add(arg.toUpperCase());
                }
                hasPreviousWhereClause = true;
            }

            /**
             * Append the source field to the search (if any)
             */

            if (filter.hasSourceFilter()) {
                queryMatchNotebook.append(buildSourceClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.sources.size()));
                Collections.addAll(queryArgs, sourceArgs);
                hasPreviousWhereClause = true;
            }

            /*
             * Append the resource field to the search (if any)
             */

            if (filter.hasMimeFilter()) {
                queryMatchNotebook.append(buildMimeClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.mimeTypes.size()));
                for (String arg : mimeArgs) {
                    queryArgs.add(arg.toUpperCase());
                }
                hasPreviousWhereClause = true;
            }

            /*
             * Append location field to the search (if any)
             */

            if (filter.hasLocationFilter()) {
                if (hasPreviousWhereClause) {
                    queryMatchNotebook.append(" AND ");
                } else {
                    queryMatchNotebook.append(" WHERE ");
                    hasPreviousWhereClause = true;
                }
                // There cannot be multiple locations
                queryMatchNotebook.append(buildCoordinateClause(isSearchingSharedNotes));
                List<Double> lats = filter.getSortedLatitudes();
                List<Double> lons = filter.getSortedLongitudes();
                // lats.get(0) < lats.get(1)
                queryArgs.add(String.valueOf(lats.get(0)));
                queryArgs.add(String.valueOf(lats.get(1)));
                // lons.get(0) < lons.get(1)
                queryArgs.add(String.valueOf(lons.get(0)));
                queryArgs.add(String.valueOf(lons.get(1)));
            }

            /**
             * Append date range to the search (if any)
             */

            if (filter.hasTagFilter() && dateArgs != null) {
                if (hasPreviousWhereClause) {
                    queryMatchNotebook.append(" AND ");
                } else {
                    queryMatchNotebook.append(" WHERE ");
                    hasPreviousWhereClause = true;
                }
                queryMatchNotebook.append(noteTable).append(".").append(dateArgs[0]).append(dateArgs[1]).append(dateArgs[2]);

            }

            if (hasPreviousWhereClause) {
                queryMatchNotebook.append(" AND ");
            } else {
                queryMatchNotebook.append(" WHERE ");
            }
            queryMatchNotebook.append(noteTable).append(".").append("is_active").append(" = 1 AND ");
            if (!isSearchingSharedNotes) {
                queryMatchNotebook.append(String.format(NoteQueryHelper.notOwnedVelvitraNotesFilter, AppLocator.accountManager().getAccount().getUserId())).append(" AND ");
            }

            queryMatchNotebook.append(notebookTable).append(".").append(column).append(" LIKE ?");
            queryMatchNotebook.append(" GROUP BY ").append(notebookTable).append(".").append(column);
            queryArgs.add("%" + searchBoxQuery.trim() + "%");
        }

        StringBuilder queryMatchSharedNotebook= null;

        // The shared-notebook and title sub-queries are built only when the box text is non-empty.
        if(!TextUtils.isEmpty(searchBoxQuery)) {

            // Shared notebooks are listed only for linked searches with no notebook chosen.
            if(TextUtils.isEmpty(notebookGuid) && fSearchLinked) {
                /*
                 * Build the query to retrieve shared notebook results
                 */

                // TYPE 5 sorts the notebook names near to the notebook search results
                String select = "SELECT 5 AS type, remote_notebooks.share_name AS name, remote_notebooks.notebook_guid AS query, "
                        + String.valueOf(fSearchBusiness ? 1 : 0) + " AS is_business FROM " + "remote_notebooks" + " JOIN "
                        + "linked_notes" + " ON (" + "linked_notes" + "." + "notebook_guid" + "=" + "remote_notebooks" + "."
                        + "notebook_guid" + ") ";
                // Unlike the other sub-queries, the type and is_business values are written here
                // as bare numbers rather than through sqlEscapeString.
                queryMatchSharedNotebook = new StringBuilder(select);

                /*
                 * Add a JOIN clause if the query has a MIME field
                 */

                if (filter.hasMimeFilter()) {
                    // Always uses the linked tables, since this sub-query reads only
                    // remote_notebooks and linked_notes.
                    queryMatchSharedNotebook.append(buildResourceJoin(true));
                }

                boolean hasPreviousWhereClause = false;

                if (filter.hasTagNameFilter()) {
                    queryMatchSharedNotebook.append(buildTagJoin(true));
                    // Starts with WHERE because no condition precedes the tag clause in this
                    // sub-query.
                    queryMatchSharedNotebook.append(buildTagNameInClause(false, true, filter.tags.size()));
                    String[] tagArray = filter.getTagArray();
                    for (String arg : tagArray) {
                        queryArgs.add(arg.toUpperCase());
                    }
                    hasPreviousWhereClause = true;
                }

                /*
                 * Append the source field to the search (if any)
                 */

                if (filter.hasSourceFilter()) {
                    queryMatchSharedNotebook.append(buildSourceClause(hasPreviousWhereClause, true, filter.sources.size()));
                    Collections.addAll(queryArgs, sourceArgs);
                    hasPreviousWhereClause = true;
                }

                /*
                 * Append the resource field to the search
                 */

                if (filter.hasMimeFilter()) {
                    queryMatchSharedNotebook.append(buildMimeClause(hasPreviousWhereClause, true, filter.mimeTypes.size()));
                    for (String arg : mimeArgs) {
                        queryArgs.add(arg.toUpperCase());
                    }
                    hasPreviousWhereClause = true;
                }

                /*
                 * Append location field to the search (if any)
                 */

                if (filter.hasLocationFilter()) {
                    if (hasPreviousWhereClause) {
                        queryMatchSharedNotebook.append(" AND ");
                    } else {
                        queryMatchSharedNotebook.append(" WHERE ");
                        hasPreviousWhereClause = true;
                    }
                    // There cannot be multiple locations
                    queryMatchSharedNotebook.append(buildCoordinateClause(true));
                    List<Double> lats = filter.getSortedLatitudes();
                    List<Double> lons = filter.getSortedLongitudes();
                    // lats.get(0) < lats.get(1)
                    queryArgs.add(String.valueOf(lats.get(0)));
                    queryArgs.add(String.valueOf(lats.get(1)));
                    // lons.get(0) < lons.get(1)
                    queryArgs.add(String.valueOf(lons.get(0)));
                    queryArgs.add(String.valueOf(lons.get(1)));
                }

                /*
                 * Append date range to the search (if any)
                 */

                if (filter.hasTagFilter()) {
                    // Computes the date parameters here instead of reusing dateArgs; a null result
                    // leaves the date condition out.
                    String[] params = filter.getDateParams(true);
                    if (params != null) {
                        if (hasPreviousWhereClause) {
                            queryMatchSharedNotebook.append(" AND ");
                        } else {
                            queryMatchSharedNotebook.append(" WHERE ");
                            hasPreviousWhereClause = true;
                        }
                        queryMatchSharedNotebook.append("linked_notes").append(".").append(params[0]).append(params[1]).append(params[2]);
                    }
                }

                if (hasPreviousWhereClause) {
                    queryMatchSharedNotebook.append(" AND ");
                } else {
                    queryMatchSharedNotebook.append(" WHERE ");
                }
                queryMatchSharedNotebook.append("linked_notes").append(".").append("is_active").append(" = 1 AND ");
                // Only notebooks in sync mode 1 or 2 whose business id matches the business flag
                queryMatchSharedNotebook.append("sync_mode").append(" IN  (1,2) AND ").append("business_id");
                // The account's business id is inlined as a literal: business searches keep
                // notebooks with "=" that id, other linked searches keep those with "!=".
                queryMatchSharedNotebook.append(fSearchBusiness ? " = " : " != ").append(String.valueOf(a.getSessionInfo().getBusinessId()))
                        .append(" AND ").append("remote_notebooks");
                queryMatchSharedNotebook.append(".").append("share_name").append(" LIKE ?").append(" GROUP BY ");
                queryMatchSharedNotebook.append("remote_notebooks").append(".").append("share_name");
                // The share-name LIKE placeholder comes last, so its argument is added last for
                // this sub-query.
                queryArgs.add("%" + searchBoxQuery.trim() + "%");
            }


            /*
             * Build the query to retrieve 'TITLE' result type
             */


            noteTable = isSearchingSharedNotes ? "linked_notes" : "notes";
            // Same quoted '1' or '0' business literal as in the tag and notebook sub-queries.
            String placeholder = DatabaseUtils.sqlEscapeString(String.valueOf(fSearchBusiness ? 1:0));

            // Starts with a bare FROM on the note table; every join below has to be appended
            // before the first WHERE.
            String select = StringHelper.joinNonEmpty("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(6)), " AS type, ",
                    noteTable, ".", "title", " AS name, ", noteTable, ".", "guid", " AS query, ", placeholder, " AS is_business FROM ", noteTable);

            queryMatchNoteTitle = new StringBuilder(select);
            /*
             * Add a JOIN clause if the query has a MIME field - note this requires for a resource table join
             */

            if (filter.hasMimeFilter()) {
                queryMatchNoteTitle.append(buildResourceJoin(isSearchingSharedNotes));
            }

            // The notebook and tag joins are written here, ahead of any condition, even though
            // their WHERE parts are added further down.
            if (!TextUtils.isEmpty(notebookGuid)) {
                queryMatchNoteTitle.append(buildNotebookJoin(isSearchingSharedNotes));
            }

            if (filter.hasTagNameFilter()) {
                queryMatchNoteTitle.append(buildTagJoin(isSearchingSharedNotes));
            }

            boolean hasPreviousWhereClause = false;

            // Add the notebookGuid to the command
            if (!TextUtils.isEmpty(notebookGuid)) {
                // Notebook restriction comes first among the conditions, so its argument precedes
                // the tag, source and MIME arguments.
                queryMatchNoteTitle.append(buildNotebookWhere(isSearchingSharedNotes));
                queryArgs.add(notebookGuid);
                hasPreviousWhereClause = true;
            }

            if (filter.hasTagNameFilter()) {
                // Passes hasPreviousWhereClause so the IN clause uses AND when a notebook
                // condition already exists.
                queryMatchNoteTitle.append(buildTagNameInClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.tags.size()));
                String[] tagArray = filter.getTagArray();
                for (String arg : tagArray) {
                    queryArgs.add(arg.toUpperCase());
                }
                hasPreviousWhereClause = true;
            }

            /**
             * Append the source field to the search (if any)
             */

            if (filter.hasSourceFilter()) {
                queryMatchNoteTitle.append(buildSourceClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.sources.size()));
                Collections.addAll(queryArgs, sourceArgs);
                hasPreviousWhereClause = true;
            }

            /*
             * Append the resource field to the search (if any)
             */

            if (filter.hasMimeFilter()) {
                queryMatchNoteTitle.append(buildMimeClause(hasPreviousWhereClause, isSearchingSharedNotes, filter.mimeTypes.size()));
                for (String arg : mimeArgs) {
                    queryArgs.add(arg.toUpperCase());
                }
                hasPreviousWhereClause = true;
            }

            /**
             * Append location field to the search (if any)
             */

            if (filter.hasLocationFilter()) {
                if (hasPreviousWhereClause) {
                    queryMatchNoteTitle.append(" AND ");
                } else {
                    queryMatchNoteTitle.append(" WHERE ");
                    hasPreviousWhereClause = true;
                }
                // There cannot be multiple locations
                queryMatchNoteTitle.append(buildCoordinateClause(isSearchingSharedNotes));
                List<Double> lats = filter.getSortedLatitudes();
                List<Double> lons = filter.getSortedLongitudes();
                // lats.get(0) < lats.get(1)
                queryArgs.add(String.valueOf(lats.get(0)));
                queryArgs.add(String.valueOf(lats.get(1)));
                // lons.get(0) < lons.get(1)
                queryArgs.add(String.valueOf(lons.get(0)));
                queryArgs.add(String.valueOf(lons.get(1)));
            }

            /**
             * Append date range to the search (if any)
             */

            if (filter.hasTagFilter() && dateArgs != null) {
                if (hasPreviousWhereClause) {
                    queryMatchNoteTitle.append(" AND ");
                } else {
                    queryMatchNoteTitle.append(" WHERE ");
                    hasPreviousWhereClause = true;
                }
                queryMatchNoteTitle.append(noteTable).append(".").append(dateArgs[0]).append(dateArgs[1]).append(dateArgs[2]);

            }

            if (hasPreviousWhereClause) {
                queryMatchNoteTitle.append(" AND ");
            } else {
                queryMatchNoteTitle.append(" WHERE ");
            }
            queryMatchNoteTitle.append(noteTable).append(".").append("is_active").append(" = 1 AND ");
            if (!isSearchingSharedNotes) {
                queryMatchNoteTitle.append(String.format(NoteQueryHelper.notOwnedVelvitraNotesFilter, AppLocator.accountManager().getAccount().getUserId())).append(" AND ");
            }

            queryMatchNoteTitle.append(noteTable).append(".").append("title").append(" LIKE ?");

            // Grouping by title collapses the repeat rows that resource and tag joins create,
            // returning one row per distinct title.
            queryMatchNoteTitle.append(" GROUP BY ").append(noteTable).append(".").append("title");

            queryArgs.add("%" + searchBoxQuery.trim() + "%");
        }

        // Sub-queries are joined in the same order their arguments were added (tag, notebook,
        // shared notebook, title); a null sub-query is passed for each one not built.
        String sql = StringHelper.joinNonEmpty(" UNION ", toStringOrNull(queryMatchTag)
                , toStringOrNull(queryMatchNotebook), toStringOrNull(queryMatchSharedNotebook), toStringOrNull(queryMatchNoteTitle));
        if (fSortByType) {
            // Applies to the whole union, so rows come out grouped by type 2, 3, 5, then 6.
            sql = sql + " ORDER BY type";
        }
        result.sql = sql;
        result.args = queryArgs;

        // Logs each sub-query and the final SQL, but not the bound arguments.
        if (DEBUG_SQL) {
            LOG.debug("tagsFilter:" + toStringOrNull(queryMatchTag), null);
            LOG.debug("notebookFilter:" + toStringOrNull(queryMatchNotebook), null);
            LOG.debug("linkedFilter:" + toStringOrNull(queryMatchSharedNotebook), null);
            LOG.debug("noteTitleFilter:" + toStringOrNull(queryMatchNoteTitle), null);

            LOG.debug("getOfflineSearchQuery() searchQuery: " + result.sql + "\n", null);
        }


        return result;
    }

    /**
     * Joins one row per resource, so a note with several matching attachments appears several
     * times until GROUP BY collapses it.
     */
    private static String buildResourceJoin(boolean shared) {
        String resTable = shared ? "linked_resources" : "resources";
        String otherTable = shared ? "linked_notes" : "notes";
        return StringHelper.joinNonEmpty("", " JOIN ", resTable, " ON (", resTable, ".", "note_guid", "=", otherTable, ".", "guid", ") ");
    }

    /**
     * With count 2 and no earlier condition this yields " WHERE (resources.mime LIKE ? OR
     * resources.mime LIKE ? )"; count must be at least 1, which every caller ensures through
     * hasMimeFilter.
     */
    private static String buildMimeClause(boolean leadingClause, boolean shared, int count) {
        StringBuilder sb = new StringBuilder();
        if(leadingClause) {
            sb.append(" AND ");
        } else {
            sb.append(" WHERE ");

        }
        // The LIKE terms are joined with OR and wrapped in parentheses, so the following AND
        // conditions apply to every term.
        sb.append("(");
        for (int i = 0; i < count; ++i) {
            if(shared) {
                sb.append("linked_resources").append(".").append("mime");
            } else {
                sb.append("resources").append(".").append("mime");
            }
            sb.append(" LIKE ? ");
            if (i < count - 1) {
                sb.append("OR ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    private static String buildSourceClause(boolean leadingClause, boolean shared, int count) {
        StringBuilder sb = new StringBuilder();
        if(leadingClause) {
            sb.append(" AND ");
        } else {
            sb.append(" WHERE ");
        }
        // Same shape as buildMimeClause: count LIKE terms joined with OR inside parentheses.
        sb.append("(");
        // Each source pattern gets its own placeholder, and callers bind sourceArgs in the same
        // order.
        for (int i = 0; i < count; ++i) {
            if(shared) {
                sb.append("linked_notes").append(".").append("source");
            } else {
                sb.append("notes").append(".").append("source");
            }
            sb.append(" LIKE ? ");
            if (i < count - 1) {
                sb.append("OR ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * A value that does not parse as a double is logged and skipped, so a location filter needs
     * two parseable values for each axis.
     */
    private static void addCoordinate(List<Double> values, String value) {
        try {
            values.add(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            LOG.error("addCoordinate()::invalid value", e);
        }
    }

    /**
     * Lets a sub-query that was never built pass through as null to the UNION join and the debug
     * log.
     */
    private static String toStringOrNull(StringBuilder sb) {
        return sb == null ? null : sb.toString();
    }

    /**
     * Links notes through the note-tag table to tag rows, adding one row per tag on each note.
     */
    private static String buildTagJoin(boolean shared) {
        String tagTable = shared ? "linked_tags_table" : "tags_table";
        String noteTagTable = shared ? "linked_note_tag" : "note_tag";
        String noteTable = shared ? "linked_notes" : "notes";
        return StringHelper.joinNonEmpty("", " JOIN ", noteTagTable, " ON (", noteTagTable, ".", "note_guid", "=", noteTable, ".", "guid", ") JOIN ",
                tagTable, " ON (", tagTable, ".", "guid", "=", noteTagTable, ".", "tag_guid", ") ");
    }

    /**
     * With count 3 this yields " WHERE  UPPER(tags_table.name) IN (?,?,?) "; a count of 0 would
     * still write one placeholder, but callers only pass the size of a non-empty tag list.
     */
    private static String buildTagNameInClause(boolean leadingClause, boolean shared, int count) {
        String tagTable = shared ? "linked_tags_table" : "tags_table";
        StringBuilder sb = new StringBuilder();
        if(leadingClause) {
            sb.append(" AND ");
        } else {
            sb.append(" WHERE ");

        }
        sb.append(StringHelper.joinNonEmpty("", " UPPER(", tagTable, ".", "name", ") IN (")) ;
        // Writes count-1 "?," entries, and the last "?)" below completes the list without a
        // trailing comma.
        for (int i = 0; i < count - 1; ++i) {
            sb.append("?,");
        }
        sb.append("?) ");
        return sb.toString();
    }


    /**
     * Ranges must stay in ascending, non-overlapping order, because isCjkCodePoint stops and
     * returns false as soon as a value lies below a range's start.
     */
    static final int[][] CJK_RANGES = {
            {0x1100, 0x11FF},   // Hangul Jamo
            {0x2E80, 0x312F},   // CJK radicals, symbols and punctuation, Kana, Bopomofo
            {0x3130, 0x31BF},   // Hangul compatibility Jamo, Kanbun, Bopomofo extended
            {0x31F0, 0x9FFF},   // Katakana extensions, enclosed CJK, CJK ideographs
            {0xA960, 0xA97F},   // Hangul Jamo extended-A
            {0xAC00, 0xD7FF},   // Hangul syllables and Hangul Jamo extended-B
            {0xF900, 0xFAFF},   // CJK compatibility ideographs
            {0xFE30, 0xFE4F},   // CJK compatibility forms
            {0xFF61, 0xFFDC},   // Halfwidth CJK punctuation, Katakana and Hangul
    };

    /**
     * Tests each UTF-16 char and returns on the first CJK one; null or empty text gives false.
     */
    public static boolean containsCjk(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            for (int i = 0; i < txt.length(); i++) {
                int codePoint = txt.charAt(i);
                if (isCjkCodePoint(codePoint)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: 0x0041 is below 0x1100, so the first range ends the search with false; 0x3042 falls
     * in the second range, giving true; 0xA000 is past 0x9FFF but below 0xA960, so the fifth range
     * ends with false.
     */
    public static boolean isCjkCodePoint(int x) {
        for (int[] range : CJK_RANGES) {
            if (x < range[0]) {
                return false;
            } else if (x >= range[0] && x <= range[1]) {
                return true;
            }
        }
        return false;
    }


    public static boolean isOfflineSearchEnabled() {
        // Offline search counts as on when the preference was never stored.
        return Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean("ENABLE_OFFLINE_SEARCH", true);
    }

    public static boolean hasOfflineSearchPreference() {
        // Tells an explicitly stored value apart from the default that isOfflineSearchEnabled
        // falls back to.
        return Prefs.getAppPrefs(Evernote.getAppContext()).contains("ENABLE_OFFLINE_SEARCH");
    }

    public static boolean looksLikeFieldQuery(String str) {
        // Uses find, but the pattern is anchored with ^, so only a qualifier at the start of the
        // token counts.
        return FIELD_PATTERN.matcher(str).find();
    }

    /**
     * Only positive qualifiers count; "-created:" and "-updated:" tokens start with "-" and do not
     * match.
     */
    public static boolean hasCreatedOrUpdatedFilter(String searchString) {
        List<String> terms = tokenizeSearch(searchString, true);
        for (String term : terms) {
            if (term.startsWith("created:") || term.startsWith("updated:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a Maybe that runs the search only when subscribed; a null result or a caught error
     * leaves it empty, since RxJava's Maybe.fromCallable completes without a value when the
     * callable returns null.
     */
    public static Maybe<NotesMetadataList> networkSearch(final AbstractAccount a, final boolean ascending, final int order,
                                               final int offset, final int maxNotes, final String words,
                                               final LinkedNotebookRecord linkedNotebookInfo,
                                               final boolean fSearchBusiness) {
        DiagnosticsReporter.logWithPrefix(LOG, "networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo, "::words=" + words);

        // Release and public builds always search; other builds skip the search when the test
        // preference for failing network searches is on.
        if((AppLocator.features().isReleaseBuild() || AppLocator.features().isPublicBuild())
                || !AppPrefs.TestPrefs.failAtNetworkSearches.isEnabled()) {
            return Maybe.fromCallable(new Callable<NotesMetadataList>() {
                @Override
                public NotesMetadataList call() {

                    NoteFilter filter = new NoteFilter();

                    NotesMetadataList meta = null;

                    filter.setAscending(ascending);
                    filter.setOrder(order);
                    filter.setWords(words);
                    // Sends the device's default time zone ID so the server can evaluate relative
                    // date terms.
                    filter.setTimeZone(TimeZone.getDefault().getID());
                    filter.setIncludeAllReadableWorkspaces(true);
                    filter.setInactive(false);
                    filter.setShowNotesInVelviTra(true);
                    filter.setSourceApplication("notesapp.voicenote.android");

                    SyncConnection syncConnection = null;

                    try {
                        // Gets the main session for the account; the branches below derive a
                        // linked-notebook or business session from it.
                        EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), a.getSessionInfo());

                        // Marks the time the request starts, before it goes out; it is passed to
                        // the search log as searchTime.
                        long t0 = System.currentTimeMillis();

                        // A linked notebook takes priority over the business flag, and the filter
                        // is narrowed to that notebook's guid.
                        if(linkedNotebookInfo != null) {
                            filter.setNotebookGuid(linkedNotebookInfo.notebookGuid);
                            BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote
                                    .getAppContext(), linkedNotebookInfo.linkedNotebook);
                            syncConnection = linkedNotebookSession.getSyncConnection();
                            meta = linkedNotebookSession.findNotesMetaData(syncConnection, filter, offset, maxNotes);

                        } else if (fSearchBusiness) {
                            BaseSession businessSession = session.getBusinessSession(Evernote.getAppContext());
                            syncConnection = businessSession.getSyncConnection();
                            meta = businessSession.findNotesMetaData(syncConnection, filter, offset, maxNotes);

                        } else {
                            syncConnection = session.getSyncConnection();
                            meta = session.findNotesMetaData(syncConnection, filter, offset, maxNotes);
                        }

                        // A search log entry is sent only after a search returns without an
                        // exception; a null result logs a null note count.
                        SearchLogUtil.SearchLogRequest req = new SearchLogUtil.SearchLogRequest();
                        req.selectedGuid = null;
                        req.noteFilter = filter;
                        req.business = fSearchBusiness;
                        req.searchTime = t0;
                        req.noteCount = meta == null ? null : meta.getTotalNotes();

                        byte[] context = meta != null ? meta.getSearchContextBytes(): null;
                        req.searchContextBytes = context;

                        SearchLogUtil.sendSearchLog(session, req);
                        // Passes the metadata list to SearchLogUtil.saveSearchContextMap after the
                        // log is sent; it runs only when the search did not throw.
                        SearchLogUtil.saveSearchContextMap(meta);

                    } catch (Exception ex) {
                        LOG.error("networkSearch()::error ", ex);
                    } finally {
                        // Releases whichever connection was obtained, on success or failure; it
                        // stays null if the error happened before one was acquired.
                        if(syncConnection != null) {
                            syncConnection.release();
                        }
                    }
                    return meta;
                }
            });
        }

        // Reached only in non-release, non-public builds with the failing test preference on.
        LOG.debug("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference", null);

        return  Maybe.empty();
    }

    public static void setOfflineSearchEnabled(boolean enable) {
        // apply commits to memory at once and writes to disk in the background, with no result
        // returned.
        Prefs.getAppPrefs(Evernote.getAppContext()).edit().putBoolean("ENABLE_OFFLINE_SEARCH", enable).apply();
    }

    /**
     * Normalize search text for saved searches. Normalization may involve:
     * 1. Removing asterisks from wildcard terms
     * 2. Removing double quotes
     *
     * @param origSearch           The original search string
     * @param removeAsterisk       If true, removes asterisks from wildcard terms
     * @param replaceOfflineQuotes If true, removes double quotes
     * @return The normalized search string
     */
    public static String normalizeSearchText(String origSearch, boolean removeAsterisk, boolean replaceOfflineQuotes) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(origSearch)) {
            return origSearch;
        }

        // Splitting on single spaces keeps empty terms between doubled spaces, so they survive the
        // rejoin, while trailing spaces are dropped by the zero limit.
        String terms[] = origSearch.split(" ", 0);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < terms.length; ++i) {
            String term = terms[i];
            // Removes just one trailing asterisk: "plan**" becomes "plan*". Example: "plan*
            // \"q1\"" with both flags on becomes "plan q1".
            if (removeAsterisk && term.endsWith("*")) {
                term = term.substring(0, term.length() - 1);
            }
            if (replaceOfflineQuotes) {
                term = term.replaceAll("\"", "");
            }

            if (i > 0) {
                builder.append(" ");
            }
            builder.append(term);
        }

        return builder.toString();
    }

    /**
     * Always tokenizes in grammar mode, so plain terms come back with a trailing "*".
     */
    public static List<String> parseSearchTerms(String searchString) {
        return tokenizeSearch(searchString, true);

    }

    /**
     * Parse the search string into keywords and search filters.
     *
     * @param searchString  The search string, e.g., "title:planning RevBusiness"
     * @param fGrammarQuery if true then append a wildcard to plain terms
     * @return A list containing the parsed tokens.
     */
    public static List<String> tokenizeSearch(String searchString, boolean fGrammarQuery) {
        LinkedList<String> tokens = new LinkedList<>();

        if (searchString != null) {
            Matcher matcher = TOKEN_PATTERN.matcher(searchString);
            // Characters that start no token, such as spaces or a lone colon, are skipped between
            // matches.
            while (matcher.find()) {
                String token = matcher.group(1);
                if (fGrammarQuery) {
                    // sharedNotebook here is true when the token must not get a star: it already
                    // ends in "*" or starts with "-", or it holds a colon, space or quote.
                    boolean sharedNotebook = token.endsWith("*") || token.startsWith("-");
                    sharedNotebook = sharedNotebook ||  token.indexOf(":") != -1||  token.indexOf(" ") != -1||  token.indexOf("\"") != -1;
                    if (!sharedNotebook) {
                        // Stop words are compared in lower case, so "The" gets no star.
                        String tokenLower = token.toLowerCase();
                        sharedNotebook = STOP_WORDS.contains(tokenLower);
                    }

                    if (!sharedNotebook) //no star for stop words, wildcards, qualifiers, phrases or terms starting with "-"
                    {
                        // Example: "proj tag:work the" yields "proj*", "tag:work", "the".
                        token = token + "*";
                    }
                }
                tokens.add(token);
            }
        }
        return tokens;
    }

    /**
     * Parse a multi-line search string. Tokens on each line are parsed with {@link #normalizeSearchText(String, boolean, boolean)}
     *
     * @return An array of normalized terms, one for each line.
     */
    public static String[] normalizeSearchLines(String searchString) {
        // Returns null for null or empty input; otherwise there is one normalized entry per
        // "\n"-separated line.
        String[] searchLines = null;
        if (!TextUtils.isEmpty(searchString)) {
            searchLines = searchString.split("\n");
            if ((searchLines != null) && (searchLines.length > 0)) {
                for (int i = 0; i < searchLines.length; ++i) {
                    // Each line loses trailing asterisks and all double quotes.
                    searchLines[i] = SearchHelper.normalizeSearchText(searchLines[i], true, true);
                }
            }
        }
        return searchLines;
    }

    public static String joinSearchTerms(String origSearch) {
        // Re-joins the grammar tokens with single spaces: "plan the  budget" becomes "plan* the
        // budget*".
        List<String> terms = tokenizeSearch(origSearch, true);
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String term : terms) {
            if (first) {
                first = false;
            } else {
                builder.append(" ");
            }
            builder.append(term);
        }
        return builder.toString();
    }

    public static SearchSuggestionResult getSearchSuggestions(final AbstractAccount a, @NonNull final String query, final String notebookGuid,
                                          final String searchGrammarString, final boolean fSearchBusiness) {

        // A null account gives null, the same result callers get when the request fails.
        if(a == null) {
            return null;
        }
        // Resolve the linked notebook for the given notebook guid
        String shareKey = null;
        if(notebookGuid != null) {
            // Maps the notebook guid to its linked notebook guid; if there is none but the guid
            // itself is a linked notebook guid, the guid is used as is.
            shareKey = a.linkedNotebooks().getLinkedNotebookGuid(notebookGuid);
            shareKey = shareKey == null && a.linkedNotebooks().isLinkedNotebookGuid(notebookGuid)? notebookGuid : shareKey;
        }


        SearchSuggestionResult result = null;

        // Linked notebook link info is looked up only when the guid resolved to a linked notebook.
        LinkedNotebookRecord linkedNotebookInfo = shareKey != null? a.linkedNotebooks().getLinkedNotebookLinkInfo(shareKey): null;

        // Non-custom builds log the query and its context before the request.
        if(!Evernote.isCustomBuild()) {
            LOG.debug("networkSearch()::query=" + query
                    + (linkedNotebookInfo == null? "":"::linkedNotebookInfo=" + linkedNotebookInfo.toString()), null);
            LOG.debug("notebookGuid: " + notebookGuid, null);
            LOG.debug("searchGrammarString: " + searchGrammarString, null);
            LOG.debug("isBusiness: " + fSearchBusiness, null);
        }

        NoteFilter filter = new NoteFilter();

        // do not add notebookGuid if it is null or the "XYZ" key
        if ((notebookGuid != null) && !TextUtils.equals(notebookGuid, "XYZ")) {
            // The filter's notebook guid is left unset for null or "XYZ"; a linked notebook later
            // overrides it.
            LOG.debug("Setting the notebookGuid in the filter", null);
            filter.setNotebookGuid(notebookGuid);
        }

        // Add the grammar to the filter if it is provided.
        if (searchGrammarString != null) {
            LOG.debug("Setting the search grammar as the filter words", null);
            // The grammar string becomes the filter's words, narrowing the notes the suggestions
            // are drawn from.
            filter.setWords(searchGrammarString);
        }

        // The default time zone and active-only notes apply to every suggestion request.
        filter.setTimeZone(TimeZone.getDefault().getID());
        filter.setInactive(false);

        SearchSuggestionQuery context = new SearchSuggestionQuery();
        context.setContextFilter(filter);
        // The typed text is sent as the prefix to complete, with the filter as its context.
        context.setPrefix(query);

        SearchSuggestionResultSpec resultSpec = new SearchSuggestionResultSpec();
        // Limits the server to 4 type-ahead suggestions.
        resultSpec.setMaxTypeAheadSuggestions(4);

        SyncConnection syncConnection = null;

        try {

            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), a.getSessionInfo());

            // Same session priority as networkSearch: linked notebook first, then business, then
            // the personal session.
            if(linkedNotebookInfo != null) {
                filter.setNotebookGuid(linkedNotebookInfo.notebookGuid);
                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook);
                syncConnection = linkedNotebookSession.getSyncConnection();
                result = linkedNotebookSession.findSearchSuggestions(syncConnection, context, resultSpec);
            } else if (fSearchBusiness) {
                BaseSession businessSession = session.getBusinessSession(Evernote.getAppContext());
                syncConnection = businessSession.getSyncConnection();
                result = businessSession.findSearchSuggestions(syncConnection, context, resultSpec);

            } else {
                syncConnection = session.getSyncConnection();
                result = session.findSearchSuggestions(syncConnection, context, resultSpec);
            }


        } catch (AppFeedbackInfo ex) {
            // Server feedback errors are logged with their code and parameter, and the result
            // stays null.
            LOG.error("Error Code: " + ex.getErrorCode(), null);
            LOG.error("Parameter: " + ex.getParameter(), null);
            LOG.error("networkSearch()::error: ", ex);

        } catch (EdamNotFoundException ex) {
            // A missing server object is logged with its identifier and key, and the result stays
            // null.
            LOG.error("Identifier: " + ex.getIdentifier(), null);
            LOG.error("Key: " + ex.getKey(), null);
            LOG.error("networkSearch()::error: ", ex);

        } catch (Exception ex) {
            LOG.error("networkSearch()::error, " + (linkedNotebookInfo != null ? linkedNotebookInfo.linkedNotebook.getGuid() :""), ex);
            // If the error shows a revoked linked notebook, a sync is requested, and the method
            // still returns null.
            if(SyncService.isLinkedNotebookRevoked(ex)) {
                SyncService.requestSync(Evernote.getAppContext(), null, "linkednotebook revoked(6), " + SearchHelper.class.getName());
            }

        } finally {
            // Releases the connection on every path, including the exception branches above.
            if(syncConnection != null) {
                syncConnection.release();
            }
        }
        // Null when the account is null or any exception was caught; otherwise the server's
        // suggestion result.
        return result;
    }


}
