/*
 * Chooses the data source for each debounced query: an empty or null query loads recently viewed
 * notes, and any other text runs a keyword search. Each source is wrapped by Observable.create and
 * runs only when flatMap subscribes.
 */
package com.evernote.search.presenter;

import android.text.TextUtils;

import com.evernote.search.model.SearchResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

// telling the Rx framework how to transform a String query into an Observable<SearchResult>

//将搜索关键字转换为Observable
class QueryMapper implements Function<String, Observable<SearchResult>> {

    final NoteSearchPresenter presenter;

    QueryMapper(NoteSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Observable<SearchResult> apply(String query) throws Exception {
        if (TextUtils.isEmpty(query)) {
            return Observable.create(new RecentNotesSource(presenter));
        }
        return Observable.create(new KeywordSearchSource(presenter, query));
    }

}
