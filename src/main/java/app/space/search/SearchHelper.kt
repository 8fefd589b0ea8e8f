/*
 * Two Rx helpers that run repository work on the io scheduler, deliver on the main thread and
 * replace errors with a fallback: checkSpaces relays setActiveByGuid results per space, and
 * searchAll merges notebook and note matches.
 */
package app.space.search

import app.db.repo.VelviTraNoteRepository
import app.db.repo.SpaceNotebookDao
import app.velvitra.model.SearchResultItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

// 检查存在的空间
fun checkSpaces(spaceGuids: List<String?>?): Observable<Boolean?> {
    // A null list gives false, but a list holding no non-null GUIDs gives a single true via
    // defaultIfEmpty.
    return if (spaceGuids != null) {
        // With maxConcurrency Int.MAX_VALUE every GUID is subscribed at once, so results arrive in
        // completion order, not list order.
        Observable.fromIterable(spaceGuids.filterNotNull())
            .flatMap(SpaceIdMapper.instance, false, Int.MAX_VALUE)
            .defaultIfEmpty(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)
    } else Observable.just(false)
}

// 全文搜索 - 查询所有类型的内容
fun searchAll(spaceGuid: String?, query: String?): Observable<MutableList<SearchResultItem>> {
    val items = mutableListOf<SearchResultItem>()
    return Observable.zip(
        SpaceNotebookDao().searchNotebooks(spaceGuid, query),
        VelviTraNoteRepository().searchActiveNotesInSpace(spaceGuid, query),
        BiFunction<List<SearchResultItem>, List<SearchResultItem>, MutableList<SearchResultItem>> { notebooks, notes ->
            items.addAll(notebooks)
            // Notebook hits come first, then note hits.
            items.addAll(notes)
            items
        }
    )
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .onErrorReturnItem(items)
}
