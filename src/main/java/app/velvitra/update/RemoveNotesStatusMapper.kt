package app.velvitra.update

import app.db.repo.VelviTraNoteRepository
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class RemoveNotesStatusMapper(
    private val guids: Array<String>,
) : Function<UpdateDataBean, Observable<UpdateDataBean>> {
    /**
     * Turns status 11022 into a local delete of the given notes before the response continues
     * downstream.
     */
    override fun apply(bean: UpdateDataBean): Observable<UpdateDataBean> {
        // On status 11022 the notes are removed locally and the result is combined with the response
        return if (bean.commonResponse.status == 11022) {
            // Deleting locally and then zipping lets a successful delete reset the status to 0, so
            // later steps treat the response as success.
            VelviTraNoteRepository().deleteByGuids(guids.toList())
                .zipWith(Observable.just(bean), LocalDeleteCombiner)
        } else {
            Observable.just(bean)
        }
    }
}
