/*
 * Runs a keyword search over the account's notes when subscribed and emits one SearchResult. It
 * builds a NoteFilter from the joined search terms, opens a NoteListHelper sorted by title, copies
 * each row's guid and title into RecentNote objects, and closes the helper afterwards. Any
 * exception is logged, and a result is emitted anyway with its notes left null.
 */
package com.evernote.search.presenter;

import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.util.SearchHelper;
import com.evernote.search.model.RecentNote;
import com.evernote.search.model.SearchResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

//关键字查询方式
class KeywordSearchSource implements ObservableOnSubscribe<SearchResult> {

    final NoteSearchPresenter presenter;

    final String keyword;

    KeywordSearchSource(NoteSearchPresenter presenter, String keyword) {
        this.presenter = presenter;
        this.keyword = keyword;
    }

    @Override
    public void subscribe(ObservableEmitter<SearchResult> emitter) throws Exception {

        SearchResult searchResult = new SearchResult();
        NoteListHelper noteListHelper = null;

        try {
            NoteFilter filter = new NoteFilter(presenter.account);
            filter.setQuery(3, SearchHelper.joinSearchTerms(keyword), null, true, false);
            noteListHelper = new NoteListHelper(presenter.account,
                    0,
                    NoteListHelper.SortOrder.BY_TITLE_AZ, //use title as default
                    filter, true);

            noteListHelper.isSharedAt(-1);

            List<RecentNote> notes = new ArrayList<>();
            for (int i = 0; i < noteListHelper.getCount(); i++) {
                RecentNote importanceNote = new RecentNote();
                importanceNote.guid = noteListHelper.getGuid(i);
                importanceNote.title = noteListHelper.getTitle(i);
                notes.add(importanceNote);
            }
            searchResult.recent = false;
            searchResult.notes = notes;
        } catch (Exception e) {
            // Nothing is rethrown, so a failure reaches the presenter as a non-recent result with
            // null notes, which renders as an empty list with tips shown.
            NoteSearchPresenter.logger.error("Search notes by keyword get exception : " + e, null);
        } finally {
            if (noteListHelper != null) {
                noteListHelper.close();
            }
        }
        // Only onNext is called here; the source does not complete the stream.
        emitter.onNext(searchResult);
    }
}
