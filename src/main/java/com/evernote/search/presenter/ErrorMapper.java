/*
 * Turns any error from the search stream into an empty SearchResult with recent false and notes
 * null; the presenter argument is ignored.
 */
package com.evernote.search.presenter;

import com.evernote.search.model.SearchResult;

import io.reactivex.functions.Function;

// given an error, returns a result
//发生错误输出空数据
class ErrorMapper implements Function<Throwable, SearchResult> {

    ErrorMapper(NoteSearchPresenter presenter) {
    }

    @Override
    public SearchResult apply(Throwable throwable) throws Exception {
        return new SearchResult();
    }

}
