/*
 * Runs when the move-to-notebook stream completes and reads the response held in the shared Ref.
 * That Ref must be filled before completion, or the !! throws. A non-zero status is reported as an
 * ApiException built from the response's msg and status. Status 0 hands the response to the
 * repository, and its start and error callbacks are passed to the same listener.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class MoveNotesToNotebookCompleteAction(
    private val updateRef: Ref.ObjectRef<UpdateDataBean?>,
    private val listener: RequestListener?,
) : Action {
    override fun run() {
        // Any non-zero status counts as failure, for example 11022.
        if (updateRef.element!!.commonResponse.status != 0) {
            listener?.onError(
                ErrorHandler.ApiException(
                    updateRef.element!!.commonResponse.msg,
                    updateRef.element!!.commonResponse.status
                )
            )
        } else {
            // Makes sure applySpaceUpdate below has a repository instance to call on.
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) { VelviTraRepository.setInstance(VelviTraRepository()) }
            }
            VelviTraRepository.getInstance()!!.applySpaceUpdate(updateRef.element!!, object : RequestListener {
                override fun onStart() {
                    listener?.onStart()
                }

                // A failed apply is reported through onError, so callers see this failure as an
                // error.
                override fun onError(e: ErrorHandler.ApiException) {
                    listener?.onError(e)
                }
            })
        }
    }
}
