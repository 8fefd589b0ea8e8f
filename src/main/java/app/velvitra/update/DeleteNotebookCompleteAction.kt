/*
 * Finishes a notebook delete from the response in holder. A non-zero status becomes an
 * ApiException for the listener, and status 0 goes to the shared repository's applySpaceUpdate.
 * Whichever callback that call makes, a new VelviTraNoteRepository deletes VelviTraNote(guid,
 * spaceId). The listener's onStart runs from that delete's item consumer, so the caller hears back
 * only once the delete has emitted.
 */
package app.velvitra.update

import app.db.repo.VelviTraNoteRepository
import app.velvitra.model.VelviTraNote
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

/**
 * Completion action that applies the update and then deletes the local VelviTraNote for guid and
 * spaceId before it tells the listener.
 */
internal class DeleteNotebookCompleteAction(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: RequestListener?, private val guid: String, private val spaceId: String): io.reactivex.functions.Action {
    override fun run() {
        // holder.element is required to be non-null here; run throws NullPointerException if no
        // response was stored.
        if (holder.element!!.commonResponse.status != 0) {
            listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
        } else {
            // Lazily creates the shared repository. The check is repeated under the class lock so
            // that a thread that waited on the lock reuses the instance another thread just made.
            if (VelviTraRepository.instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    if (VelviTraRepository.instance == null) VelviTraRepository.instance = VelviTraRepository()
                }
            }
            val rep = VelviTraRepository.instance!!
            rep.applySpaceUpdate(holder.element!!, object : RequestListener {
                override fun onStart() {
                    val subNoteRep = VelviTraNoteRepository()
                    subNoteRep.deleteItem(VelviTraNote(guid, spaceId))
                        .subscribe(Consumer {
                            listener?.onStart()
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }

                override fun onError(exception: ErrorHandler.ApiException) {
                    val subNoteRep = VelviTraNoteRepository()
                    subNoteRep.deleteItem(VelviTraNote(guid, spaceId))
                        .subscribe(Consumer {
                            listener?.onStart()
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }

            })
        }
    }
}
