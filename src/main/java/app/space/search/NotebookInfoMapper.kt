/*
 * Resolves where a note belongs. When the parent pair's first element is null or empty, it queries
 * the note's space and tags the result 0; otherwise it re-emits the parent pair tagged 1.
 */
package app.space.search

import android.text.TextUtils
import app.db.repo.VelviTraNoteRepository
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class NotebookInfoMapper(private val noteGuid: String?) : Function<Pair<String?, String?>, Observable<Triple<String?, String?, Int>>> {
    override fun apply(parentInfo: Pair<String?, String?>): Observable<Triple<String?, String?, Int>> {
        return if (TextUtils.isEmpty(parentInfo.first)) {
            VelviTraNoteRepository().getSpaceByNote(noteGuid)
                .map(SpaceInfoMapper.instance)
        } else Observable.just(parentInfo).map(PairInfoMapper(parentInfo))
    }
}
