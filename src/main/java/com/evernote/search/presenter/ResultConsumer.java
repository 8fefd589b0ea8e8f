/*
 * Passes each SearchResult from the search stream to the presenter's renderResults, which runs on
 * the main thread after observeOn.
 */
package com.evernote.search.presenter;

import com.evernote.search.model.SearchResult;

import io.reactivex.functions.Consumer;

//消费者，每次都更新UI
class ResultConsumer implements Consumer<SearchResult> {

    final NoteSearchPresenter presenter;

    ResultConsumer(NoteSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(SearchResult result) throws Exception {
        presenter.renderResults(result);
    }
}
