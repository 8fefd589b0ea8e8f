/*
 * Note queries built on VelviTraNoteRepository. Each runs on the io scheduler, delivers on the
 * main thread and replaces errors with a neutral value: 0, the ("", "", -1) sentinel, false, or
 * two empty maps. A fresh repository is created per call, and the object keeps no fields.
 */
package app.space.search

import app.db.repo.VelviTraNoteRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object VelviTraNoteQueries {
    
    // 计算笔记数量
    fun countNotes(spaceGuid: String?): Observable<Int> {
        return VelviTraNoteRepository().countNotes(spaceGuid) 
            .map(NoteCountMapper.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(0)
    }
    
    // 获取笔记所属的笔记本信息
    fun getNotebookInfo(noteGuid: String?): Observable<Triple<String?, String?, Int>> {
        // The third element tags the result: 1 for the note's parent pair, 0 for its space when
        // the parent is empty, and -1 when neither has a non-empty first element.
        return VelviTraNoteRepository().getNotebookForNote(noteGuid)
            .flatMap(NotebookInfoMapper(noteGuid))
            .flatMap(EmptyNotebookFallback.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Triple("","",-1))
    }
    
    // 检查空间是否有笔记
    fun hasNotes(spaceGuid: String?): Observable<Boolean> {
        // A null GUID skips the query. Otherwise the result is true only when the GUID is among
        // the first elements of the pairs from listSpaceNoteIds(1).
        return spaceGuid?.let{guid->
            VelviTraNoteRepository().listSpaceNoteIds(1)
                .map(GuidExtractor.instance)
                .map(GuidMatchFilter(1, listOf(guid)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
        } ?: Observable.just(false)
    }
    
    // 解析分区ID映射
    fun resolvePartitions(partitionGuidsMap: Map<Int?, String?>): Observable<Pair<Map<String?, String?>?, Map<Int?, String?>?>> {
        // The pairs from listSpaceNoteIds(1) split partitionGuidsMap via PartitionResolver, which
        // replaces both maps of the empty seed.
        return VelviTraNoteRepository().listSpaceNoteIds(1).map(
            PartitionResolver(
                Pair(mapOf(), mapOf()), 
                1, partitionGuidsMap
            )
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturnItem(Pair(mapOf(), mapOf()))
    }
}
