/*
 * Drives a note picker search. Each search call pushes the query into a subject, which is
 * debounced and mapped to a recent-notes or keyword source off the main thread. The results are
 * rendered on the main thread into the shared Items list. The presenter keeps the last
 * recent-notes result so an empty query can repaint at once before the stream refreshes it. The
 * view is cast to TaskNoteSearchFragment to report list state.
 */
package com.evernote.search.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.search.model.RecentNote;
import com.evernote.search.model.SearchResult;
import com.evernote.search.view.NoteSearchView;
import com.evernote.task.ui.fragment.TaskNoteSearchFragment;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import me.drakeet.multitype.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NoteSearchPresenter {

    static final TaggedLogger logger = TaggedLogger.forClass(NoteSearchPresenter.class);

    //UI要表现的
    protected NoteSearchView view;

    //数据适配
    protected Items adapter = new Items();

    AbstractAccount account;

    //最近查次笔记
    private List<RecentNote> recentNotes = new ArrayList<>();

    private PublishSubject<String> querySubject;

    public NoteSearchPresenter(NoteSearchView view) {

        querySubject = PublishSubject.create();

        this.view = view;
        account = AppLocator.accountManager().getAccount();

        //将搜索转换成Observable，唯一依赖的地方是 onNext，即搜索时同步更新UI
        querySubject.debounce(500L, TimeUnit.MILLISECONDS)// wait 0.5 sec between key-strokes
                .subscribeOn(Schedulers.computation())
                .flatMap(new QueryMapper(this), false, Integer.MAX_VALUE) // given a query, returns an Observable<SearchResult>
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new ErrorMapper(this)) // given an error, returns a benign result
                .subscribe(new ResultConsumer(this));
    }

    //展示搜索出来的数据
    protected void renderResults(SearchResult searchResult) {
        adapter.clear();
        adapter.add(searchResult.recent ? R.string.task_recently_used_notes : R.string.task_notes);
        ArrayList items = new ArrayList<>();
        items.addAll(searchResult.notes != null ? searchResult.notes : new ArrayList());
        adapter.addAll(items);
        if (searchResult.recent) {
            recentNotes = new ArrayList(items);
        }

        // The first entry is always the header string id, so a size above 1 means at least one
        // note; with 3 notes the size is 4. Tips show only for an empty keyword result.
        boolean hasItems = adapter.size() > 1;
        boolean tips = !hasItems && !searchResult.recent;
        ((TaskNoteSearchFragment) view).updateListState(hasItems, tips, searchResult.recent);
    }

    public Items getAdapter() {
        return adapter;
    }

    public void search(String query) {
        // An empty query fills the list at once from the cached recent notes, without waiting for
        // the debounce. This cache is refreshed whenever recent notes are rendered from the stream.
        if (TextUtils.isEmpty(query)) {
            List<RecentNote> recentNotes = this.recentNotes;
            adapter.clear();
            adapter.add(R.string.task_recently_used_notes);
            ArrayList items = new ArrayList<>();
            items.addAll(recentNotes != null ? recentNotes : new ArrayList());
            adapter.addAll(items);
            boolean hasItems = adapter.size() > 1;
            ((TaskNoteSearchFragment) view).updateListState(hasItems, false, true);
        }
        // An empty query is still pushed, so after the debounce RecentNotesSource reloads the list
        // and refreshes the cache.
        querySubject.onNext(query);
    }
}
