/*
 * Checks the response status and, only for 11022, deletes the local notes in ids before emitting;
 * every other response passes through unchanged.
 */
package app.velvitra.update

import app.db.repo.VelviTraNoteRepository
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable

internal class RestoreNotesStatusMapper(private val ids: Array<String>): io.reactivex.functions.Function<Any, Observable<UpdateDataBean>> {
    override fun apply(value: Any): Observable<UpdateDataBean> {
        val update = value as UpdateDataBean
        return if (update.commonResponse.status == 11022) {
            // status 11022: delete the given notes and combine the result with the response
            VelviTraNoteRepository()
                .deleteByGuids(ids.toList())
                .zipWith(Observable.just(update), RestoreNotesDeleteCombiner)
        } else {
            Observable.just(update)
        }
    }
}
