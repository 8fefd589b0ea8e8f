/*
 * Turns a user's offline search string into a SQL condition over the full-text search_index table,
 * and keeps that table and an app-level indexer in step as notes, resources and saved searches
 * change. A search string is split into field terms and plain words. appendTermClause turns each
 * field term into a note-guid sub-select. Plain words become SearchTerm objects joined into one or
 * more keywords MATCH clauses, and the result is a '<table>.guid IN (...)' condition. indexNote
 * writes index rows per note and content id with dirty = 0, markDirty sets dirty = 1, and the
 * generated queries filter on that column. Keyword text comes from meta keywords and title, the
 * note's ENML body and resource recognition files, and is CJK-spaced and lowercased to line up
 * with the lowercased query; row writes and deletes go through helpers that also refresh or remove
 * the note in the app indexer, and saved-search clean-up is serialized on the shared LOCK.
 */
package com.evernote.search;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.room.types.note.ResourceDataType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.UsnStore;
import com.evernote.client.recognition.KeywordHighlighter;
import com.evernote.util.MimeTypes;
import com.evernote.enml.EnmlConverter;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.SearchHelper;
import com.evernote.util.callback.Lazy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SearchIndex {

    /**
     * Scope selector for removeOutdatedSearches: ALL clears every saved search, PERSONALNB the
     * unlinked ones older than the stored usn, BUSINESS those under the business linked-notebook
     * key, LINKEDNB those of one shared notebook.
     */
    public enum NotebookScope {
        PERSONALNB,
        BUSINESS,
        LINKEDNB,
        ALL
    }

    private static final TaggedLogger LOG = TaggedLogger.forClass(SearchIndex.class);
    /**
     * Feature flag computed on the first get() and cached afterwards; getKeywords checks it
     * together with a fresh read of the same flag before logging.
     */
    private static final Lazy<Boolean> appIndexEnabled = new Lazy<Boolean>() {
        @Override
        protected Boolean compute() {
            return AppLocator.features().isAppIndexEnabled();
        }
    };
    /**
     * Order matters in parseDateToMillis: units are tried day, month, week, year, and the first
     * one contained in the value wins. The unit must begin the value, because the offset is taken
     * as everything after the unit's length.
     */
    private static final List<String> TIME_UNITS = Collections.unmodifiableList(
            Arrays.asList("day", "month", "week", "year"));
    /**
     * Monitor held by removeOutdatedSearches so that concurrent clean-ups of saved searches and
     * their results do not interleave; being public, other code can serialize against it as well.
     */
    public static final Object LOCK = new Object();

    /**
     * Appends the WHERE fragment for the notes table to sqlQuery and the matched words to
     * searchPreview; neither builder is cleared first, so anything already in them stays in front.
     */
    public static void buildQuery(@NonNull String rawSearch, @NonNull StringBuilder sqlQuery, @NonNull StringBuilder searchPreview) {
        appendQuery(rawSearch, sqlQuery, searchPreview, false);
    }

    /**
     * Wraps the term fragment in a guid sub-select over linked notes whose remote notebook has
     * business_id > 0, with note_restrictions = 0 and is_active = 1. The preview text is built
     * here but not returned.
     */
    public static String buildLinkedNotesFilter(@NonNull String rawSearch) {
        StringBuilder sbQuery = new StringBuilder();
        final StringBuilder sbQueryContent = new StringBuilder();
        final StringBuilder sbPreviewContent = new StringBuilder();
        appendQuery(rawSearch, sbQueryContent, sbPreviewContent, true);

        sbQuery.append("linked_notes").append(".").append("guid").append(" IN ");
        sbQuery.append("(select ").append("linked_notes")
                .append(".").append("guid")
                .append(" from ").append("linked_notes")
                .append(" left join ").append("remote_notebooks").append(" on ")
                .append("linked_notes").append(".").append("linked_notebook_guid").append(" = ")
                .append("remote_notebooks").append(".").append("guid")
                .append(" where ").append("remote_notebooks").append(".").append("business_id").append(" > 0")
                // Skip notes that have restrictions
                .append(" AND ").append("linked_notes").append(".").append("note_restrictions").append(" = 0")
                .append(" AND ").append("linked_notes").append(".").append("is_active").append(" = 1")
                .append(" AND ").append(sbQueryContent.toString()).append(")");

        return sbQuery.toString();
    }

    /**
     * Builds SQL query for offline search
     *
     * @param rawSearch Search string 
     * @param sqlQuery output parameter (sql query string)
     * @param searchPreview output parameter (keywords of sql query matching words only) 
     * @param forLinked true for linked notebook search
     */
    private static void appendQuery(@NonNull String rawSearch, @NonNull StringBuilder sqlQuery,
            @NonNull StringBuilder searchPreview, boolean forLinked) {
        // forLinked only changes the table named in the outer guid IN (...) prefixes; the modifier
        // sub-selects built by appendTermClause still read notes, notebooks, tags and resources.
        final String sbTable = forLinked ? "linked_notes" : "notes";

        // Single quotes are doubled so keyword terms can sit inside the single-quoted MATCH
        // literal written below, and the text is lowercased to line up with the index, which
        // lowercaseRange lowercases.
        rawSearch = rawSearch.replace("'", "''").toLowerCase();
        List<String> terms = SearchHelper.parseSearchTerms(rawSearch);
        // Becomes true at the first any: term and stays true. Field terms before it are joined
        // with INTERSECT in sbQuery and field terms after it with UNION in modifierQuery. Because
        // the flag is read after the loop, keyword terms are then joined with OR no matter where
        // any: appeared.
        boolean isAnyQuery = false;

        List<SearchTerm> searchTerms = new ArrayList<SearchTerm>(terms.size());
        StringBuilder sbCombinedQuery = new StringBuilder("");
        StringBuilder sbQuery = new StringBuilder("");
        StringBuilder modifierQuery = new StringBuilder("");

        for (String term : terms) {
            // Empty terms also enter this branch; appendTermClause returns false for them, which
            // ends the whole build. Plain words found in STOP_WORDS are dropped.
            if (TextUtils.isEmpty(term) || SearchHelper.looksLikeFieldQuery(term)) {

                if (term.contains("any:")) {
                    isAnyQuery = true;
                    continue;
                }

                if (isAnyQuery) {
                    // A false result returns at once, before anything is appended to sqlQuery, so
                    // the caller gets no fragment rather than a partial one.
                    if (!appendTermClause(term, modifierQuery, isAnyQuery)) {
                        return;
                    }
                } else {
                    if (!appendTermClause(term, sbQuery, isAnyQuery)) {
                        return;
                    }
                }
            } else if (!SearchHelper.STOP_WORDS.contains(term)) {
                searchTerms.add(new SearchTerm(term));
            }
        }

        // Example: 'tag:a any: tag:b tag:c' puts the selects for b and c, joined by UNION, in
        // modifierQuery and the select for a in sbQuery, and the two are combined as modifierQuery
        // INTERSECT sbQuery.
        if (modifierQuery.length() > 0 && sbQuery.length() > 0) {
            sbCombinedQuery.append(modifierQuery).append(" INTERSECT ").append(sbQuery);
        } else if (modifierQuery.length() > 0) {
            sbCombinedQuery.append(modifierQuery);
        } else {
            sbCombinedQuery.append(sbQuery);
        }

        if (!Evernote.isCustomBuild()) {
            LOG.debug("Modifier query (advanced search filters):" + sbCombinedQuery.toString(), null);
        }

        // With no keywords the result is just the modifier sub-select, or nothing at all when
        // there were no modifiers either.
        if (searchTerms.size() == 0) {
            LOG.info("buildOfflineSQLQuery()::no keyword to search offline", null);

            if (sbCombinedQuery.length() > 0) {
                sqlQuery.append(sbTable).append(".").append("guid").append(" IN (");
                sqlQuery.append(sbCombinedQuery);
                sqlQuery.append(")");
            }

            return;
        }

        sqlQuery.append(sbTable).append(".").append("guid").append(" IN (");

        // Full-text terms first, partial terms last
        List<SearchTerm> orderedTerms = new ArrayList<SearchTerm>(searchTerms.size());
        boolean hasPartialWord = false;

        // Full terms are inserted at index 0, so they end up in reverse of their typed order,
        // while partial terms keep their order at the end. Example: A (full), B (partial), C
        // (full) becomes C, A, B.
        for (SearchTerm term : searchTerms) {
            if (!term.isPartial()) {
                orderedTerms.add(0, term);
            } else {
                orderedTerms.add(term);
                hasPartialWord = true;
            }
        }

        searchTerms.clear();
        searchTerms.addAll(orderedTerms);

        // searchTerms is non-empty here, so allPartial stays true only when every term is partial.
        boolean allPartial = true;

        for (SearchTerm term : searchTerms) {
            if (!term.isPartial()) {
                allPartial = false;
                break;
            }
        }

        // Checked only when at least one full term exists: true if some partial term also reports
        // isSingleWord.
        boolean hasSingleWordInfo = false;

        if (!allPartial) {
            for (SearchTerm term : searchTerms) {
                if (term.isPartial() && term.isSingleWord()) {
                    hasSingleWordInfo = true;
                    break;
                }
            }
        }

        // Chooses between separate sub-selects per group and one combined MATCH. Without any: this
        // branch needs all terms partial or a single-word partial term; with any: it needs at
        // least one partial term. Example: 'cat dog' with no any: and no partial term fails the
        // second group and goes to the single MATCH below, as does 'any: cat dog' with no partial
        // term, which fails the first group.
        if ((!isAnyQuery || hasPartialWord) && (isAnyQuery || allPartial || hasSingleWordInfo)) {
            StringBuilder ftsQuery = new StringBuilder(" SELECT DISTINCT ")
                    .append("note_guid").append(" from ").append("search_index")
                    .append(" where (");
            // Rows with dirty = 1, as set by markDirty, are left out of this match.
            ftsQuery.append("dirty").append(" = 0 AND ")
                    .append("keywords").append(" match '");

            boolean FTS4Item = false;
            int length = searchTerms.size();
            int i = 0;

            // Connect the leading full-text terms in one match clause
            while (i < length) {
                SearchTerm term = searchTerms.get(i);

                // The loop stops at the first partial term, and the ordering above puts all full
                // terms before it. If the first term is partial, FTS4Item stays false and ftsQuery
                // is never used.
                if (term.isPartial()) {
                    break;
                }

                ftsQuery.append(term.toQuery(true));
                searchPreview.append(term.getPreview());
                i++;

                // The MATCH literal is closed with ') when the next term is partial or the list
                // ends. Otherwise full terms are joined by OR under any:, and by a space, the
                // implicit AND of a full-text match, without it.
                if (i < length && !searchTerms.get(i).isPartial()) {
                    if (isAnyQuery) {
                        ftsQuery.append(" OR ");
                    } else {
                        ftsQuery.append(" ");
                    }
                    searchPreview.append("\n");
                } else {
                    ftsQuery.append("')");
                }

                FTS4Item = true;
            }

            // Adds a separator after the full-term preview lines; the partial terms below add
            // nothing to searchPreview.
            if (searchPreview.length() > 1) {
                searchPreview.append("\n");
            }

            StringBuilder partialTermsQuery = new StringBuilder();
            boolean hasPartialTerms = false;

            // Each remaining partial term becomes its own sub-select
            while (i < searchTerms.size()) {
                // Each partial term is rendered with toQuery(false) and joined by UNION under any:
                // and by INTERSECT otherwise; the i < length test leaves the joiner off after the
                // last one.
                partialTermsQuery.append(searchTerms.get(i).toQuery(false));
                i++;

                if (i < length) {
                    if (isAnyQuery) {
                        partialTermsQuery.append(" UNION ");
                    } else {
                        partialTermsQuery.append(" INTERSECT ");
                    }
                }

                hasPartialTerms = true;
            }

            // Records whether the guid IN ( opened before this branch has been filled, so that
            // each later group opens its own '<table>.guid IN (' after AND or OR.
            boolean queriesJoined = false;

            // Shape with all three groups and no any: table.guid IN (modifiers) AND table.guid IN
            // (fts match) AND table.guid IN (partial selects).
            if (sbCombinedQuery.length() > 0) {
                sqlQuery.append(sbCombinedQuery).append(")");
                queriesJoined = true;
            }

            if (FTS4Item) {
                if (queriesJoined) {
                    sqlQuery.append(" AND ").append(sbTable).append(".").append("guid").append(" IN (");
                }

                sqlQuery.append(ftsQuery).append(")");
                queriesJoined = true;
            }

            if (hasPartialTerms) {
                // Under any: the partial group is ORed with what came before it, while the
                // modifier and full-text groups are still joined by AND.
                if (queriesJoined) {
                    if (isAnyQuery) {
                        sqlQuery.append(" OR ");
                    } else {
                        sqlQuery.append(" AND ");
                    }

                    sqlQuery.append(sbTable).append(".").append("guid").append(" IN (");
                }

                sqlQuery.append(partialTermsQuery).append(")");
            }
        } else {
            // Single-MATCH form: every term, full and partial, goes into one keywords MATCH
            // literal. It is intersected with the rows whose dirty column matches '0', and
            // modifier sub-selects, if any, restrict note_guid inside the same select.
            sqlQuery.append(" SELECT ").append("note_guid").append(" from ")
                    .append("search_index");
            sqlQuery.append(" where ");
            sqlQuery.append("dirty").append(" match ")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(0)));
            sqlQuery.append(" INTERSECT ");
            sqlQuery.append(" select ").append("note_guid").append(" from ")
                    .append("search_index");
            sqlQuery.append(" where ");

            if (sbCombinedQuery.length() > 0) {
                sqlQuery.append("note_guid").append(" IN (").append(sbCombinedQuery).append(") AND ");
            }

            sqlQuery.append("keywords").append(" match '");
            boolean firstWord = true;

            for (SearchTerm searchTerm : searchTerms) {
                if (firstWord) {
                    firstWord = false;
                } else {
                    if (isAnyQuery) {
                        sqlQuery.append(" OR ");
                    } else {
                        sqlQuery.append(" ");
                    }

                    // A newline goes between every pair of terms, but only full terms add preview
                    // text, so partial terms contribute separators only.
                    searchPreview.append("\n");
                }

                sqlQuery.append(searchTerm.toQuery(true));

                if (!searchTerm.isPartial()) {
                    searchPreview.append(searchTerm.getPreview());
                }
            }

            sqlQuery.append("')");
        }

        // The full SQL and preview are logged only when the custom-build check is false; otherwise
        // only the method name is logged.
        if (!Evernote.isCustomBuild()) {
            LOG.info("buildOfflineSQLQuery()::=" + sqlQuery.toString() + "::::searchedWords="
                    + searchPreview.toString(), null);
        } else {
            LOG.info("buildOfflineSQLQuery()", null);
        }
    }

    /**
     * {modifier}:{value} auxiliary method for append query strings
     * filter input string data and returns sql query string building in parameter query
     *
     * @param data       input string data
     * @param query      sql query
     * @param isAnyQuery true when clauses are combined with UNION (any:)
     * @return true if NOT spurious string data
     */
    private static boolean appendTermClause(String data, StringBuilder query, boolean isAnyQuery) {
        String value;
        String modifier;

        if (TextUtils.isEmpty(data)) {
            return false;
        }

        // Without a colon indexOf gives -1, so the modifier is empty and the whole term becomes
        // the value. The modifier keeps its colon and any leading minus, e.g. '-intitle:"my
        // notes"' gives modifier -intitle: and value "my notes" before the quotes are stripped.
        int prefixEndIndex = data.indexOf(":");

        String prevPart = data.substring(0, prefixEndIndex + 1);
        modifier = prevPart.toLowerCase();

        value = data.substring(modifier.length(), data.length());
        value = value.toLowerCase();

        // Remove first and last quote if both of them exist
        if (value.startsWith("\"") && value.endsWith("\"")) {
            // A lone quote or a pair of quotes reaches the else: nothing is appended, but
            // returning true lets the rest of the search go on.
            if (value.length() > 2) {
                value = value.substring(1, value.length() - 1);
            } else {
                // If query is '""', return true to continue search
                return true;
            }
        }

        // An empty value after the colon, e.g. 'author:', adds no clause and does not abort the
        // search.
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        // notebook: modifier only allowed with AND 
        if (isAnyQuery && (modifier.equals("notebook:"))) {
            // Returning false here makes appendQuery abandon the whole query.
            return false;
        }

        // A clause appended to a non-empty builder is prefixed with this keyword; the first clause
        // gets none.
        String combinationKeyword;
        if (isAnyQuery) {
            combinationKeyword = " UNION ";
        } else {
            combinationKeyword = " INTERSECT ";
        }

        if ("notebook:".equals(modifier)) {
            if (query.length() != 0) {
                query.append(combinationKeyword);
            }

            // Notebook names are matched exactly after lowercasing, with the value quoted by
            // sqlEscapeString.
            query.append("select ").append("notes").append(".").append("guid")
                .append(" from ").append("notes").append(", ").append("notebooks")
                .append(" where ").append("notes").append(".").append("notebook_guid")
                .append(" = ").append("notebooks").append(".").append("guid")
                .append(" AND ").append("lower(").append("notebooks").append(".")
                .append("name").append(")").append(" = ")
                .append(DatabaseUtils.sqlEscapeString(value));

            return true;
        } else if ("tag:".equals(modifier)
                || "-tag:".equals(modifier)) {
            if (query.length() != 0) {
                query.append(combinationKeyword);
            }

            StringBuilder tagQuery = new StringBuilder();

            // Wildcard search
            if (value.endsWith("*")) {
                if ("-tag:".equals(modifier)) {
                    tagQuery.append("SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name)")
                            .append(" not like ");
                } else {
                    tagQuery.append("SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name)")
                            .append(" like ");
                }

                // The trailing * becomes the LIKE wildcard %, e.g. tag:proj* compares
                // lower(tags_table.name) like 'proj%'.
                value = value.substring(0, value.length() - 1) + "%";
                tagQuery.append(DatabaseUtils.sqlEscapeString(value));
            } else {
                if ("-tag:".equals(modifier)) {
                    tagQuery.append("SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name)")
                            .append(" != ");
                } else {
                    tagQuery.append("SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name)")
                            .append(" = ");
                }

                tagQuery.append(DatabaseUtils.sqlEscapeString(value));
            }

            // The join condition follows the name test, so both sit in the same WHERE joined by
            // AND.
            tagQuery.append(" AND tags_table.guid = note_tag.tag_guid");

            query.append(tagQuery.toString());

            return true;
        } else if (SearchHelper.looksLikeFieldQuery(modifier)) {
            if (query.length() != 0) {
                query.append(combinationKeyword);
            }

            String column = "";

            // Tests use contains, so a leading minus still matches, and -intitle: maps like
            // intitle:. The chain is checked top to bottom, and the first hit picks the column.
            if (modifier.contains("intitle:")) {
                column = "lower(notes.title)";
            } else if (modifier.contains("author:")) {
                column = "lower(notes.author)";
            } else if (modifier.contains("placename:")) {
                column = "lower(notes.place_name)";
            } else if (modifier.contains("latitude:")) {
                column = "notes.latitude";
            } else if (modifier.contains("longitude:")) {
                column = "notes.longitude";
            } else if (modifier.contains("altitude:")) {
                column = "notes.altitude";
            } else if (modifier.contains("updated:")) {
                column = "notes.updated";
            } else if (modifier.contains("created:")) {
                column = "notes.created";
            } else if (modifier.contains("resource:")) {
                column = "resources.mime";
            } else if (modifier.contains("source:")) {
                column = "notes.source";
            } else if (modifier.contains("subjectdate:")) {
                column = "notes.subject_date";
            } else if (modifier.contains("sourceapplication:")) {
                column = "notes.source_app";
            } else if (modifier.contains("contentclass:")) {
                column = "notes.content_class";
            } else if (modifier.contains("applicationdata:")) {
                column = "note_attribs_map_data.key";
            } else if (modifier.contains("reminderorder:")) {
                column = "notes.task_date";
            } else if (modifier.contains("remindertime:")) {
                column = "notes.task_due_date";
            } else if (modifier.contains("reminderdonetime:")) {
                column = "notes.task_complete_date";
            } else if (modifier.contains("todo:")) {
            } else if (modifier.contains("encryption:")) {
            }

            if (column.isEmpty()) {
                return false;
            }

            StringBuilder modifierQuery = new StringBuilder();

            // resource: and applicationdata: select note guids from their own tables; every other
            // column is read from notes.
            if (modifier.contains("resource:")) {
                modifierQuery.append("SELECT resources.note_guid FROM resources WHERE ");
            } else if (modifier.contains("applicationdata:")) {
                modifierQuery.append("SELECT note_attribs_map_data.guid FROM note_attribs_map_data WHERE ");
            } else {
                modifierQuery.append("SELECT notes.guid FROM notes WHERE ");
            }

            modifierQuery.append(column);

            boolean containsWildcard = false;

            // Only the author/placename/resource group below reads containsWildcard; intitle:
            // already wraps its value in % on both sides.
            if (value.endsWith("*")) {
                value = value.substring(0, value.length() - 1);
                containsWildcard = true;
            }

            // intitle: is a substring match, e.g. intitle:plan gives lower(notes.title) like
            // '%plan%'. A value left empty by the wildcard strip, as in intitle:*, tests for null
            // instead.
            if (modifier.contains("intitle:")) {
                if (modifier.startsWith("-")) {
                    if (value.length() < 1) {
                        modifierQuery.append(" is null");
                    } else {
                        modifierQuery.append(" not like ");
                    }
                } else {
                    if (value.length() < 1) {
                        modifierQuery.append(" is not null");
                    } else {
                        modifierQuery.append(" like ");
                    }
                }

                if (value.length() > 0) {
                    modifierQuery.append(DatabaseUtils.sqlEscapeString("%" + value + "%"));
                }
            } else if (modifier.contains("author:")
                    || modifier.contains("placename:")
                    || modifier.contains("resource:")
                    || modifier.contains("source:")
                    || modifier.contains("contentclass:")
                    || modifier.contains("applicationdata:")
                    || modifier.contains("sourceapplication:")
                    || modifier.contains("reminderorder:")) {
                // The negated form also keeps rows with no value: -author:x gives
                // lower(notes.author) is null or lower(notes.author) not like 'x'. Without a
                // wildcard, like compares the whole value, while author:jo* becomes like 'jo%'.
                if (modifier.startsWith("-")) {
                    if (value.length() > 0) {
                        modifierQuery.append(" is null").append(" or ")
                                .append(column).append(" not like ");
                    } else {
                        modifierQuery.append(" is null");
                    }
                } else {
                    if (value.length() < 1) {
                        modifierQuery.append(" is not null");
                    } else {
                        modifierQuery.append(" like ");
                    }
                }

                if (value.length() > 0) {
                    value = containsWildcard ? value + "%" : value;
                    modifierQuery.append(DatabaseUtils.sqlEscapeString(value));
                }
            } else if (modifier.contains("created:")
                    || modifier.contains("updated:")
                    || modifier.contains("latitude:")
                    || modifier.contains("longitude:")
                    || modifier.contains("altitude:")) {
                // The plain form selects values at or above the bound, and the negated form
                // selects those below it.
                if (modifier.startsWith("-")) {
                    modifierQuery.append(" < ");
                } else {
                    modifierQuery.append(" >= ");
                }

                // An empty value becomes 1 before conversion or quoting.
                if (value.length() < 1) {
                    value = "1";
                }

                // created: and updated: values are converted to epoch millis and appended
                // unquoted, and an unparseable value returns false and ends the search. Example:
                // created:day-1 gives notes.created >= the local midnight that starts yesterday.
                if (modifier.contains("created:")
                        || modifier.contains("updated:")) {
                    value = parseDateToMillis(value);
                    if (value.isEmpty()) {
                        return false;
                    }
                    modifierQuery.append(value);
                } else {
                    // Coordinates are compared against the value as a quoted string.
                    modifierQuery.append(DatabaseUtils.sqlEscapeString(value));
                }
            } else if (modifier.contains("subjectdate:")
                    || modifier.contains("remindertime:")
                    || modifier.contains("reminderdonetime:")) {
                if (modifier.startsWith("-")) {
                    if (value.length() < 1) {
                        modifierQuery.append(" is null");
                    } else {
                        modifierQuery.append(" < ");
                    }
                } else {
                    if (value.length() < 1) {
                        modifierQuery.append(" is not null");
                    } else {
                        modifierQuery.append(" >= ");
                    }
                }

                // For subject and reminder dates with an empty value, the is null / is not null
                // text is followed by the result of parseDateToMillis(""), which is "".
                String millis = parseDateToMillis(value);
                // A non-empty value that cannot be parsed aborts. An empty value has already
                // produced is null or is not null, and its empty millis string adds nothing.
                if (millis.isEmpty() && value.length() > 0) {
                    return false;
                }
                modifierQuery.append(millis);
            } else {
                if (modifier.startsWith("-")) {
                    modifierQuery.append(" != ");
                } else {
                    modifierQuery.append(" = ");
                }

                modifierQuery.append(DatabaseUtils.sqlEscapeString(value));
            }

            query.append(modifierQuery.toString());
        } else {
            return false;
        }

        return true;
    }

    /**
     * Converts a relative value (day, week, month or year, optionally followed by an offset)
     * or a yyyyMMdd['T'HHmmss['Z']] value to epoch millis; returns "" if it can't be parsed.
     */
    private static String parseDateToMillis(String data) {
        int relative = 0;
        // Upper-casing restores the T and Z markers that appendQuery lowercased, so the patterns
        // below can match them.
        String dataString = data.toUpperCase();
        boolean useUtc = false;

        for (String timeUnit : TIME_UNITS) {
            // The offset is the text after the unit's length from the start: week+2 gives 2 once
            // the plus is removed, and day-1 gives -1. A suffix that is not an integer makes
            // Integer.parseInt throw NumberFormatException, which this method does not catch.
            if (data.contains(timeUnit)) {
                Calendar date = Calendar.getInstance(TimeZone.getDefault());

                String relativeString = data.substring(timeUnit.length());
                if (relativeString.length() > 0) {
                    relativeString = relativeString.replace("+", "");
                    relative = Integer.parseInt(relativeString);
                }

                // The time is moved to local midnight before the unit's start is applied.
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);

                int unitId;
                switch (timeUnit) {
                    case "year":
                        unitId = 1;
                        break;
                    case "month":
                        unitId = 2;
                        break;
                    case "week":
                        unitId = 3;
                        break;
                    case "day":
                        unitId = 4;
                        break;
                    default:
                        unitId = -1;
                        break;
                }

                switch (unitId) {
                    case 1:
                        // year: the first day of the first month of the current year at local
                        // midnight, moved by the offset in years, so year-1 gives the start of
                        // last year.
                        date.set(Calendar.DAY_OF_MONTH, date.getActualMinimum(Calendar.DAY_OF_MONTH));
                        date.set(Calendar.MONTH, date.getActualMinimum(Calendar.MONTH));
                        if (relative != 0) {
                            date.add(Calendar.YEAR, relative);
                        }
                        break;
                    case 2:
                        // month: the first day of this month at midnight, moved by whole months.
                        date.set(Calendar.DAY_OF_MONTH, date.getActualMinimum(Calendar.DAY_OF_MONTH));
                        if (relative != 0) {
                            date.add(Calendar.MONTH, relative);
                        }
                        break;
                    case 3:
                        // week: back or forward to the locale's first day of the week, then moved
                        // by the offset times 7 days; with no offset the add is by zero.
                        date.set(Calendar.DAY_OF_WEEK, date.getFirstDayOfWeek());
                        date.add(Calendar.DATE, relative * 7);
                        break;
                    case 4:
                        // day: today's local midnight, moved by the offset in days.
                        if (relative != 0) {
                            date.add(Calendar.DATE, relative);
                        }
                        break;
                    default:
                        break;
                }

                // Millis since the epoch as a decimal string, for the unquoted comparison in
                // appendTermClause.
                return String.valueOf(date.getTimeInMillis());
            }
        }

        SimpleDateFormat dateFormat;

        // A value with a T is read as yyyyMMdd'T'HHmmss, plus a literal Z that switches parsing to
        // GMT. The substring from T always contains at least the T, so the time part is always
        // added to the pattern.
        if (dataString.contains("T")) {
            String dateFormatString = "yyyyMMdd'T'";
            String timeString = dataString.substring(dataString.indexOf("T"));
            if (timeString.length() > 0) {
                dateFormatString = dateFormatString + "HHmmss";

                // a trailing Z means UTC time
                if (dataString.contains("Z")) {
                    dateFormatString = dateFormatString + "'Z'";
                    useUtc = true;
                }
            }

            dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());
        } else {
            // Without a T only the date is read, which lands on midnight in the default time zone.
            dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }

        if (useUtc) {
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            dateFormat.setTimeZone(timeZone);
        }

        // A parse failure is logged and yields an empty string, which both callers in
        // appendTermClause treat as unparseable.
        String millis = "";
        try {
            millis = String.valueOf(dateFormat.parse(dataString).getTime());
        } catch (Exception ee) {
            LOG.error("cant parse dateTime: " + dataString, null);
        }

        return millis;
    }

    /**
     * Deletes every search_index row, clears every app index, then marks the account's index as
     * not ready. If the delete throws, the error is swallowed and the ready flag is left as it
     * was.
     */
    protected static void cleanSearchDb(AbstractAccount account) {
        long start = System.currentTimeMillis();

        try {
            deleteIndexRows(account, null);
            account.info().setSearchIndexReady(false);
        } catch (Exception e) {
        }

        LOG.debug("cleanSearchDB()::took" + (System.currentTimeMillis() - start) + "ms", null);
    }

    /**
     * Moves the search index rows of oldGuid to newGuid and drops oldGuid from the app index.
     * @param account account
     */
    public static void removeNoteIndexEntries(@NonNull AbstractAccount account, String oldGuid, String newGuid) {
        if (!SearchHelper.isOfflineSearchEnabled()) {
            return;
        }

        // The old guid is dropped from the app index first, the row update then re-keys note_guid,
        // and updateIndexRows re-adds the note under the new guid only if rows changed. Exceptions
        // are swallowed.
        try {
            final ContentValues dummyUpdate = new ContentValues(1);
            dummyUpdate.put("note_guid", newGuid);

            AppIndexUtil.getIndexer().removeNote(account, oldGuid);

            String where = "note_guid" + "=?";
            updateIndexRows(account, newGuid, dummyUpdate, where, new String[] {oldGuid});
        } catch (Exception e) {
        }
    }

    public static void deleteNote(@NonNull AbstractAccount account, String guid) {
        long start = System.currentTimeMillis();

        // AppIndex, should run independently from supported features for account
        AppIndexUtil.getIndexer().removeNote(account, guid);

        if (!SearchHelper.isOfflineSearchEnabled()) {
            return;
        }

        // Rows are deleted only when offline search is enabled, and deleteIndexRows removes the
        // note from the app index again when rows were deleted. Failures are swallowed.
        try {
            deleteIndexRows(account, guid);
            LOG.debug("deleteNote()::" + (System.currentTimeMillis() - start) + "ms", null);
        } catch (Exception e) {
        }
    }

    public static void deleteNoteResource(@NonNull AbstractAccount account, String resGuid) {
        long start = System.currentTimeMillis();

        if (!SearchHelper.isOfflineSearchEnabled()) {
            return;
        }

        try {
            // Resource rows are keyed by a content_id equal to the resource guid; the notes that
            // held them get their app index entries refreshed.
            deleteIndexRowsByContent(account, resGuid, "content_id" + "=?", new String[] { resGuid });

            LOG.debug("deleteNoteRes()::" + (System.currentTimeMillis() - start) + "ms", null);
        } catch (Exception e) {
        }
    }

    private static void deleteIndexRowsByContent(@NonNull AbstractAccount account, String contentId, String whereClause, String[] whereValues) {
        // Collect the note guids that have rows for this content id
        Cursor c = account.getNotebookProvider().query(NoteProviderUris.SearchIndex.searchIndex, new String[]{"note_guid"},
                "content_id=?", new String[]{contentId}, null);

        // Guids are collected before the delete, since afterwards the rows linking this content to
        // notes are gone; the set removes duplicates, so each note is refreshed once.
        final HashSet<String> noteGuids = new HashSet<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String noteGuid = c.getString(0);
                    if (!TextUtils.isEmpty(noteGuid)) {
                        noteGuids.add(noteGuid);
                    }
                }
            } finally {
                c.close();
            }
        }

        // The delete uses the caller's clause while the lookup above uses content_id = contentId;
        // deleteNoteResource passes the same condition. Notes are refreshed only when something
        // was deleted.
        int rowsDeleted = account.getNoteProvider().delete(NoteProviderUris.SearchIndex.searchIndex, whereClause, whereValues);
        if (rowsDeleted > 0) {
            for (String noteGuid : noteGuids) {
                AppIndexUtil.getIndexer().updateNote(account, noteGuid);
            }
        }
    }

    /**
     * A null guid wipes the whole table and every app index. A guid deletes that note's rows and
     * removes the note from the app index only when rows were found.
     */
    private static void deleteIndexRows(@NonNull AbstractAccount account, @Nullable String noteGuid) {
        if (noteGuid != null) {
            int rowDeleted = account.getNoteProvider()
                .delete(NoteProviderUris.SearchIndex.searchIndex, "note_guid=?", new String[] { noteGuid });
            if (rowDeleted > 0) {
                AppIndexUtil.getIndexer().removeNote(account, noteGuid);
            }
        } else {
            account.getNoteProvider().delete(NoteProviderUris.SearchIndex.searchIndex, null, null);
            AppIndexUtil.getIndexer().removeAllIndexes();
        }
    }

    public static void updateIndexRows(@NonNull AbstractAccount account, @NonNull String noteGuid, @NonNull ContentValues cv,
            @Nullable String whereClause, @Nullable String[] whereValues) {
        // Writes through the sync-state provider. The app index is refreshed for noteGuid only
        // when at least one row changed, so a clause that matches nothing costs no reindex.
        final int rowUpdated = account.getSyncStateProvider().update(NoteProviderUris.SearchIndex.searchIndex, cv, whereClause, whereValues);
        if (rowUpdated > 0) {
            AppIndexUtil.getIndexer().updateNote(account, noteGuid);
        }
    }

    public static void saveIndexRow(@NonNull AbstractAccount account, @NonNull final String noteGuid, @NonNull ContentValues cv) {
        // Inserts without checking the result, then refreshes the app index for the note
        // regardless.
        account.getSyncStateProvider().insert(NoteProviderUris.SearchIndex.searchIndex, cv);
        AppIndexUtil.getIndexer().updateNote(account, noteGuid);
    }

    /**
     * Another name of {@link #markDirty} that callers use.
     */
    public static void markDirty2(@NonNull AbstractAccount account, @Nullable String noteGuid, String contentId, @Nullable String mimeType) {
        markDirty(account, noteGuid, contentId, mimeType);
    }

    public static void markDirty(@NonNull AbstractAccount account, @Nullable String noteGuid, String contentId, @Nullable String mimeType) {
        long start = System.currentTimeMillis();

        if (!SearchHelper.isOfflineSearchEnabled()) {
            return;
        }

        try {
            ContentValues cv = new ContentValues(1);
            // The generated search queries filter on dirty, so rows set to 1 here drop out of
            // their dirty = 0 match.
            cv.put("dirty", 1);

            // Values are embedded with sqlEscapeString and no selection args are passed. The
            // optional parts narrow the match: a note guid limits it to one note, and a mimeType
            // is compared against the keywords column.
            String whereClause = "content_id" + " = " + DatabaseUtils.sqlEscapeString(contentId);
            if (!TextUtils.isEmpty(noteGuid)) {
                whereClause += (" AND " + "note_guid" + " = " + DatabaseUtils.sqlEscapeString(noteGuid));
            }

            if (!TextUtils.isEmpty(mimeType)) {
                whereClause += (" AND " + "keywords" + " = " + DatabaseUtils.sqlEscapeString(mimeType));
            }

            // noteGuid is forwarded for the app index refresh, which happens only if some row was
            // marked.
            updateIndexRows(account, noteGuid, cv, whereClause, null);

            LOG.debug("markDirty()::" + (System.currentTimeMillis() - start) + "ms", null);
        } catch (Exception e) {
        }
    }

    public static String getOfflineSearchQuery(Context context, String rawSearch, AppAccountInfo accountInfo) {
        if (!Evernote.isCustomBuild()) {
            LOG.info("getOfflineSearchQuery()::searchInput=" + rawSearch, null);
        } else {
            LOG.info("getOfflineSearchQuery()", null);
        }

        // Returns null when there is no account info or its search index is not flagged as ready.
        // An indexed account whose query has no terms or is abandoned gets an empty string
        // instead.
        if (accountInfo != null && accountInfo.isSearchIndexed()) {
            final StringBuilder sqlQuery = new StringBuilder("");
            final StringBuilder searchPreview = new StringBuilder("");
            appendQuery(rawSearch, sqlQuery, searchPreview, false);

            return sqlQuery.toString();
        }

        LOG.info("offlineSearch()::Search Index not ready+++++++++++++++++++++++++++++++++++++++++++++++++++", null);
        return null;
    }

    public static void startSearchIndexing(@NonNull AbstractAccount account) {
        // Requests a forced indexing run through the background service's intent queue; the
        // account travels as an intent extra.
        Intent intent = new Intent()
            .setAction("com.obnevio.voicenote.action.START_SEARCH_INDEXING")
            .putExtra("EXTRA_FORCED_RUN", true);
        AppLocator.accountManager().putAccountExtra(intent, account);
        EvernoteService.enqueueIntent(intent);
    }

    /**
     * Asks EvernoteService to clear the search cache of the account
     * @param account account
     */
    public static void clearSearchCache(@NonNull AbstractAccount account) {
        Intent intent = new Intent("com.obnevio.voicenote.action.ACTION_CLEAR_SEARCH_CACHE");
        AppLocator.accountManager().putAccountExtra(intent, account);
        EvernoteService.enqueueIntent(intent);
    }

    public static String getKeywords(@NonNull AbstractAccount account, @NonNull String guid) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Concatenates the keywords column of every index row of the note, whatever its
        // content_id, skipping empty values and separating the rest with one space.
        Cursor c = account.getNotebookProvider().query(NoteProviderUris.SearchIndex.searchIndex, new String[] {"keywords"},
                "note_guid=?", new String[] { guid }, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String k = c.getString(0);
                    if (!k.isEmpty()) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(" ");
                        }

                        sb.append(k);
                    }
                }
            } finally {
                c.close();
            }
        }

        // Debug output requires both the cached flag and a fresh read of the feature flag.
        if (appIndexEnabled.get() && AppLocator.features().isAppIndexEnabled()) {
          LOG.debug("^^^ APPINDEX: " + guid + " { " + sb + " }", null);
        }

        return sb.toString();
    }

    /**
     * Builds a quoted list for a SQL IN (...): two types a and b give 'a' , 'b', and an empty type
     * list gives an empty string.
     */
    public static String getSqlMimeTypes(){
        StringBuilder sb = new StringBuilder("");

        boolean first = true;

        for (String mime : MimeTypes.getDocumentMimeTypes()) {
            if (first) {
                first = false;
            } else {
                sb.append(" , ");
            }
            sb.append(DatabaseUtils.sqlEscapeString(mime));
        }

        return sb.toString();
    }

    public static boolean isIndexableMimeType(String mime) {
        // The document types and PDF are indexable.
        return MimeTypes.getDocumentMimeTypes().contains(mime) || "application/pdf".equals(mime);
    }

    /**
     * Writes up to two rows for the note, each with dirty = 0. The row with content_id meta holds
     * the meta keywords plus the given title. When shouldCheckENML is set, the row with content_id
     * enml holds the plain text of the note body. The writes are separate, so a failed ENML read
     * keeps the meta row; OutOfMemoryError is dropped silently and other errors are logged.
     */
    public static void indexNote(@NonNull AbstractAccount account, String title, String noteGuid, boolean shouldCheckENML, boolean forLinked) {
        try {
            String metaKeywordHTML = buildKeywords(account, title, noteGuid, forLinked).toString();

            ContentValues cv = new ContentValues();
            cv.put("note_guid", noteGuid);
            cv.put("content_id", "meta");
            cv.put("dirty", 0);
            cv.put("keywords", metaKeywordHTML);

            saveIndexRow(account, noteGuid, cv);
        } catch (OutOfMemoryError e) {
        } catch (Exception ee) {
            LOG.error("dirtySearchInd", ee);
        }

        if (shouldCheckENML) {
            try {
                String enmlKeywordHTML = getKeywordsFromEnml(account, noteGuid, forLinked).toString();
                ContentValues cv = new ContentValues();
                cv.put("note_guid", noteGuid);
                cv.put("content_id", "enml");
                cv.put("dirty", 0);
                cv.put("keywords", enmlKeywordHTML);

                saveIndexRow(account, noteGuid, cv);
            } catch (OutOfMemoryError e) {
            } catch (Exception ee) {
                LOG.error("dirtySearchInd", ee);
            }
        }
    }

    public static StringBuilder getKeywordsFromEnml(@NonNull AbstractAccount account, String noteGuid, boolean forLinked) throws OutOfMemoryError, IOException {
        StringBuilder SelectEnml = new StringBuilder("");

        InputStream in = null;
        BufferedReader reader = null;
        Cursor contentLengthCursor = null;
        try {
            // hold the note while its ENML is read
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            in = account.getLinkedNoteProvider().openEnmlStream(noteGuid, forLinked);
            // The reader is buffered at 2048 chars and passed to the ENML converter. Its plain
            // text gets CJK spacing and is lowercased in place, to match the lowercased search
            // terms.
            reader = new BufferedReader(new InputStreamReader(in), 2048);

            EnmlConverter converter = new EnmlConverter();
            SelectEnml = new StringBuilder(converter.toPlainText(reader));
            SelectEnml = SearchHelper.addCjkSpacing(SelectEnml);
            SelectEnml = lowercaseRange(SelectEnml, 0, SelectEnml.length());
        } catch (OutOfMemoryError e) {
            LOG.error("getKeywordsFromENML()::noteGuid=" + noteGuid + "::error=" + e.toString(), e);
            try {
                contentLengthCursor = forLinked ? account.getNotebookProvider().query(NoteProviderUris.LinkedNotes.linkedNotes, new String[] { "content_length" }, "guid =? ",
                        new String[]{ noteGuid }, null) : account.getNotebookProvider().query(NoteProviderUris.Notes.notes, new String[] { "content_length" }, "guid =? ",
                        new String[]{ noteGuid }, null);

                // If no length row is found, whatever SelectEnml held when the error hit is
                // returned; the length cursor is closed either way.
                if (contentLengthCursor != null && contentLengthCursor.moveToFirst()) {

                    int contentLen = contentLengthCursor.getInt(0);

                    // only very large notes are indexed without content
                    if (contentLen < 1048576) {
                        throw new OutOfMemoryError();
                    } else {
                        SelectEnml = new StringBuilder("");
                    }
                }
            } finally {
                if (contentLengthCursor != null) {
                    contentLengthCursor.close();
                }
            }
        } finally {
            // Streams are closed and the editing lock released in finally, so the lock taken
            // before opening the stream is released even when reading or the error path throws.
            // Close errors are ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ee) {
            }
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        }

        return SelectEnml;
    }

    public static StringBuilder buildKeywords(@NonNull AbstractAccount account, @Nullable String contents, String noteGuid, boolean forLinked) {
        // The builder from the helper store is extended in place and returned. contents, when
        // non-empty, follows the meta keywords after one space.
        StringBuilder keywordHTML = account.getHelperStore().getMetaKeywords(noteGuid, forLinked);

        if (!TextUtils.isEmpty(contents)) {
            if (keywordHTML != null && keywordHTML.length() > 0) {
                keywordHTML.append(" ");
            }

            keywordHTML.append(contents);
        }

        // CJK spacing comes before lowercasing, and both work on the whole builder.
        keywordHTML = SearchHelper.addCjkSpacing(keywordHTML);

        keywordHTML = lowercaseRange(keywordHTML, 0, keywordHTML.length());

        return keywordHTML;
    }

    public static StringBuilder getTitleKeywords(@NonNull AbstractAccount account, String guid, boolean forLinked) {
        Cursor c = null;
        String title = null;
        try {
            // A failed or empty lookup leaves the title null, and buildKeywords then returns only
            // the meta keywords.
            c = account.getNotebookProvider().query(forLinked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes,
                    new String[]{"title"}, "guid =?", new String[]{guid}, null);
            if (c != null && c.moveToFirst()) {
                title = c.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return buildKeywords(account, title, guid, forLinked);
    }

    public static StringBuilder getResourceKeywords(@NonNull AbstractAccount account, String resguid) throws Exception {
        // find resources, personal first, then linked
        Cursor cursor = null;
        try {
            // The personal resources table is tried first. A hit returns at once, with finally
            // still closing the cursor, so the linked table is queried only when the guid is not
            // found there.
            cursor = account.getNotebookProvider().query(NoteProviderUris.Resources.resources,
                    new String[]{"has_recognition", "note_guid", "hash", "length"},
                    "guid =?", new String[]{resguid}, null);

            if (cursor != null && cursor.moveToFirst()) {
                // has_recognition is mapped to a ResourceDataType, and an unknown value falls back
                // to NONE, for which getKeywordsFromResource reads no text.
                ResourceDataType type = ResourceDataType.Companion.findByValue(cursor.getInt(0));
                if (type == null) {
                    type = ResourceDataType.NONE;
                }
                // The hash blob is turned into hex text, from which toRecoDataName derives the
                // recognition file name.
                String hashHex = EvernoteStoreUtils.toHexString(cursor.getBlob(2));
                return getKeywordsFromResource(account, cursor.getString(1), false, hashHex, type);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            cursor = account.getNotebookProvider().query(NoteProviderUris.LinkedResources.linkedResources,
                    new String[]{"has_recognition", "note_guid", "hash", "length"},
                    "guid =?", new String[]{resguid}, null);

            if (cursor != null && cursor.moveToFirst()) {
                ResourceDataType type = ResourceDataType.Companion.findByValue(cursor.getInt(0));
                if (type == null) {
                    type = ResourceDataType.NONE;
                }
                String hashHex = EvernoteStoreUtils.toHexString(cursor.getBlob(2));
                return getKeywordsFromResource(account, cursor.getString(1), true, hashHex, type);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The result is empty rather than null when the guid is in neither table.
        return new StringBuilder("");
    }


    /** Another name of getKeywordsFromResource. */
    public static StringBuilder getKeywordsFromResource2(@NonNull AbstractAccount account, String note_guid, boolean isLinked, String hash, @NonNull ResourceDataType recoType) throws Exception {
        return getKeywordsFromResource(account, note_guid, isLinked, hash, recoType);
    }

    public static StringBuilder getKeywordsFromResource(@NonNull AbstractAccount account, String note_guid, boolean isLinked, String hash, @NonNull ResourceDataType recoType) throws Exception {
        LOG.debug("getKeywordsFromResource()::noteGuid=" + note_guid + "::recoType=" + recoType, null);
        StringBuilder SelectResourceDataType = new StringBuilder("");

        // The recognition file sits in the note's resource directory under a name derived from the
        // resource hash.
        String recoFilePath = account.getLinkedNoteProvider().getResourceDir(note_guid, isLinked, false);

        String recoFileName = account.getLinkedNoteProvider().toRecoDataName(hash);
        File recoFile = new File(recoFilePath, recoFileName);

        FileInputStream in = null;
        InputStreamReader in2 = null;
        BufferedReader br = null;

        // download the recognition data if it isn't stored locally
        if (!recoFile.exists() || recoFile.length() <= 0) {
            // Personal notes download through the app context and linked notes by file path. If
            // the file is still missing or empty afterwards the method returns null, so callers
            // must handle null as well as an empty builder.
            if (!isLinked) {
                account.getLinkedNoteProvider().downloadRecognition(Evernote.getAppContext(), note_guid, hash, recoFile);
            } else {
                account.getLinkedNoteProvider().downloadLinkedRecognition(note_guid, hash, recoFile.getPath());
            }

            if (!recoFile.exists() || recoFile.length() <= 0) {
                LOG.debug("getKeywordsFromResource()::Reco not found from server", null);
                return null;
            }
        }

        try {
            // IMAGE recognition data is parsed by KeywordHighlighter, and ALTERNATE_DATA and
            // DOCUMENT_SEARCH_STRING files are read as plain text; any other type leaves the
            // result empty.
            if (recoType == ResourceDataType.IMAGE) {
                in = new FileInputStream(recoFile);
                in2 = new InputStreamReader(in);
                br = new BufferedReader(in2, 2048);

                SelectResourceDataType = KeywordHighlighter.extractKeywords(br);
            } else if (recoType == ResourceDataType.ALTERNATE_DATA
                    || recoType == ResourceDataType.DOCUMENT_SEARCH_STRING) {
                SelectResourceDataType = FileUtils2.readFileText(recoFile);
            }
        } finally {
              // Closing the BufferedReader also closes the wrapped reader and file stream; close
              // errors are ignored.
              if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
              }
        }
        return SearchHelper.addCjkSpacing(SelectResourceDataType);
    }

    /**
     * Deletes saved search definitions of the given scope together with their search results.
     * For PERSONALNB only definitions with a usn below the stored one are deleted.
     *
     * @param account       account
     * @param notebookScope which definitions to delete
     * @param shareKey      linked notebook guid, used for LINKEDNB
     */
    public static void removeOutdatedSearches(@NonNull AbstractAccount account, NotebookScope notebookScope, String shareKey) {
        int deletedCount = 0;

        synchronized (LOCK) {
            // ALL deletes results before definitions. deletedCount reports result rows here but
            // definition rows in the other scopes, and errors are logged, not thrown.
            if (notebookScope.equals(NotebookScope.ALL)) {
                try {
                    deletedCount = account.getNoteProvider().delete(NoteProviderUris.SearchResults.searchResults, null, null);
                    account.getNoteProvider().delete(NoteProviderUris.SearchDefinitions.searchDefinitions, null, null);
                } catch (Exception e) {
                    LOG.error("removeOutdatedSearches()::", e);
                }

                LOG.debug("removeOutdatedSearches()::deletedCount=" + deletedCount, null);

                return;
            }

            Cursor c = null;
            String clause = null;
            String[] args = null;
            int usn = 0;
            if (notebookScope.equals(NotebookScope.PERSONALNB)) {
                try {
                    // The usn comes from UsnStore.getUsn. If reading it fails, nothing is
                    // deleted.
                    usn = UsnStore.getUsn(account);
                } catch (Exception e) {
                    return;
                }
                // Only unlinked definitions older than the stored usn are selected: with a stored
                // usn of 500, a definition at usn 499 goes and one at 500 stays.
                clause = "usn<? AND linked_notebook_guid IS NULL ";
                args = new String[]{String.valueOf(usn)};
                c = account.getNotebookProvider().query(NoteProviderUris.SearchDefinitions.searchDefinitions, new String[]{"_id"}, clause, args, null);
            } else if (notebookScope.equals(NotebookScope.BUSINESS)) {
                // Business definitions share one fixed linked-notebook key rather than a notebook
                // guid.
                c = account.getNotebookProvider().query(NoteProviderUris.SearchDefinitions.searchDefinitions, new String[]{"_id"}, "linked_notebook_guid=?",
                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"}, null);
            } else if (notebookScope.equals(NotebookScope.LINKEDNB)) {
                c = account.getNotebookProvider().query(NoteProviderUris.SearchDefinitions.searchDefinitions, new String[]{"_id"}, "linked_notebook_guid=?",
                        new String[]{shareKey}, null);
            }

            // Results are removed per definition id before the definitions themselves, because the
            // ids are read from the definitions about to be deleted.
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            long sid = c.getLong(0);
                            account.getNoteProvider().delete(NoteProviderUris.SearchResults.searchResults, "search_def_id=?", new String[]{String.valueOf(sid)});

                            c.moveToNext();
                        }
                    }
                } finally {
                    c.close();
                }
            }

            // The definition delete repeats the selection used for the id lookup above, still
            // under LOCK.
            if (notebookScope.equals(NotebookScope.PERSONALNB)) {
                clause = "usn<? AND linked_notebook_guid IS NULL ";
                deletedCount = account.getNoteProvider().delete(NoteProviderUris.SearchDefinitions.searchDefinitions, clause, new String[]{String.valueOf(usn)});
            } else if (notebookScope.equals(NotebookScope.BUSINESS)) {
                deletedCount = account.getNoteProvider().delete(NoteProviderUris.SearchDefinitions.searchDefinitions, "linked_notebook_guid=?",
                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"});
            } else if (notebookScope.equals(NotebookScope.LINKEDNB)) {
                deletedCount = account.getNoteProvider().delete(NoteProviderUris.SearchDefinitions.searchDefinitions, "linked_notebook_guid=?", new String[]{shareKey});
            }
        }

        LOG.debug("removeOutdatedSearches()::deletedCount=" + deletedCount, null);
    }

    /**
     * Lowercases the chars in [startIndex, endIndex) in place, one UTF-16 unit at a time with
     * Character.toLowerCase, and returns the same builder; callers pass the full length.
     */
    @SuppressLint("Assert")
    private static StringBuilder lowercaseRange(StringBuilder string, int startIndex, int endIndex) {
        appIndexEnabled.get();
        for (int i = startIndex; i < endIndex; i++) {
            string.setCharAt(i, Character.toLowerCase(string.charAt(i)));
        }
        return string;
    }

}
