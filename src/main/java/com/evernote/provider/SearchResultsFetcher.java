/*
 * Runs a server note search page by page and stores the results locally. The first page creates a
 * search_definitions row, and each page's note GUIDs are inserted into search_results under that
 * row's id. Paging asks for 200 notes at a time, starting from the count already fetched, and
 * stops once that count reaches the server's total or a page comes back empty. The returned
 * SearchState carries the new definition id and the highest note USN seen, and a completed run
 * also sets the owner's resultReceived flag.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.room.search.SearchType;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.api.type.NoteSortOrder;
import com.evernote.client.LinkedNotebookRecord;
import com.evernote.provider.SearchHelper.AccountSearchHelper;
import com.evernote.provider.SearchHelper.SearchState;
import com.evernote.util.NoteSearchUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class SearchResultsFetcher implements Callable {

        final SQLiteDatabase database;

        final String linkedNotebookGuid;

        final String grammar;

        final int updateSequenceNumber;

        /**
         * Supplies the starting fields for the new state, and is returned as-is when a page fails
         * to arrive; it is never modified here.
         */
        final SearchState result;

        final AccountSearchHelper owner;

        SearchResultsFetcher(AccountSearchHelper owner, SQLiteDatabase database, String linkedNotebookGuid, SearchState result, String grammar, int updateSequenceNumber) {
            super();
            this.owner = owner;
            this.database = database;
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.result = result;
            this.grammar = grammar;
            this.updateSequenceNumber = updateSequenceNumber;
        }

        @Override
        public Object call() throws Exception {
            LinkedNotebookRecord linkedNotebook = owner.account.getLinkedNotebookStore()
                    .loadLinkedNotebookRecord(database, linkedNotebookGuid).d();
            // A separate copy, so that definition id and USN updates below leave the caller's
            // state untouched.
            SearchState fetcher = new SearchState(result.searchDefinitionId, result.usn, result.needsRefresh,
                    result.serverUsn);
            int fetchedNotes = 0;
            int totalNotes;
            do {
                // Each call asks for the next page starting at fetchedNotes; for example, with 450
                // matches the offsets are 0, 200 and 400, fetching 200, 200 and 50 notes before
                // the loop ends.
                NotesMetadataList noteList = NoteSearchUtil.findNotes(owner.account, false, NoteSortOrder.UPDATED.getValue(),
                        fetchedNotes, 200, grammar,
                        linkedNotebook, false)
                        .z(1000L, TimeUnit.MILLISECONDS).s(new SearchFailureHandler(this)).d();
                // A missing page returns the caller's original state, not the new one, even if
                // earlier pages were already stored.
                if (noteList == null) {
                    return result;
                } else {
                    if (fetchedNotes == 0) {
                        final ContentValues cv = new ContentValues();
                        final StringBuilder words;
                        final List<String> searchedWords;
                        searchedWords = noteList.getSearchedWords();
                        // Joins the searched words with newlines, so "cat" and "dog" become two
                        // lines; with no words, the words column is left out of the row.
                        if (searchedWords == null || searchedWords.size() <= 0) {
                            words = null;
                        } else {
                            words = new StringBuilder();
                            words.append(searchedWords.get(0));
                            for (int i = 1; i < searchedWords.size(); i++) {
                                final String word = searchedWords.get(i);
                                words.append("\n");
                                words.append(word);
                            }
                        }
                        cv.put("grammar", grammar);
                        cv.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                        // For some grammars the search definition starts with usn 0 instead of the given one.
                        if (!NoteSearchUtil.needsInitialZeroUsn(grammar)) {
                            cv.put("usn", updateSequenceNumber);
                        } else {
                            cv.put("usn", 0);
                        }
                        cv.put("linked_notebook_guid", linkedNotebookGuid);
                        if (words != null) {
                            cv.put("words", words.toString());
                        }
                        // The new row's id links every later search_results row. The in-memory USN
                        // restarts at 0 so it can track the highest note USN across the pages.
                        fetcher.searchDefinitionId = database.insert("search_definitions", null, cv);
                        fetcher.usn = 0;
                    }
                    // A null note list counts as zero, and a page with no notes ends the paging
                    // at the notes already stored.
                    fetchedNotes += noteList.getNotes() == null ? 0 : noteList.getNotes().size();
                    // The server total is re-read from every page, so the last page's total is the
                    // one that bounds the loop.
                    totalNotes = noteList.getTotalNotes();
                    List<NoteMetadata> resultsList = noteList.getNotes();
                    if (resultsList == null || resultsList.isEmpty()) {
                        totalNotes = fetchedNotes;
                    }
                    if (resultsList != null && resultsList.size() > 0) {
                        // Each page is one transaction. If an insert throws, the error is logged
                        // and endTransaction rolls back that page's rows, because the transaction
                        // was never marked successful.
                        database.beginTransaction();
                        try {
                            for (NoteMetadata note : resultsList) {
                                final int noteUsn = note.getUpdateSequenceNum();
                                // Keeps the maximum, so note USNs 12, 40 and 7 leave the state's
                                // usn at 40.
                                if (noteUsn > fetcher.usn) {
                                    fetcher.usn = noteUsn;
                                }
                                final ContentValues cv = new ContentValues();
                                cv.put("search_def_id", fetcher.searchDefinitionId);
                                cv.put("guid", note.getGuid());
                                database.insert("search_results", null, cv);
                            }
                            database.setTransactionSuccessful();
                        } catch (Exception ex) {
                            SearchHelper.LOG.error(ex.toString(), ex);
                        }
                        database.endTransaction();
                    }
                }
            } while (fetchedNotes < totalNotes);
            SearchHelper.LOG.info("Retrieved " + totalNotes + " results.", null);
            // Set only after all pages are stored; the early return above leaves it unchanged.
            owner.resultReceived = true;
            return fetcher;
        }

    }
