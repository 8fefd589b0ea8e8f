/*
 * Completion step for moving a note out. It reads the response that was stored in the shared Ref
 * before the stream completed. A non-zero status reaches the listener as an ApiException with the
 * response's message and code. Status 0 applies the update through the repository singleton, which
 * relays its onStart and onError to the listener.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class MoveOutNoteCompleteAction(
    private val updateRef: Ref.ObjectRef<UpdateDataBean?>,
    private val listener: RequestListener?,
) : Action {
    override fun run() {
        // The Ref must already hold a response here; a null element throws instead of reporting an
        // error.
        if (updateRef.element!!.commonResponse.status != 0) {
            listener?.onError(
                ErrorHandler.ApiException(
                    updateRef.element!!.commonResponse.msg,
                    updateRef.element!!.commonResponse.status
                )
            )
        } else {
            // Creates the repository singleton on first use so the call below has an instance.
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) { VelviTraRepository.setInstance(VelviTraRepository()) }
            }
            VelviTraRepository.getInstance()!!.applySpaceUpdate(updateRef.element!!, object : RequestListener {
                override fun onStart() {
                    listener?.onStart()
                }

                // A repository failure is passed on as onError.
                override fun onError(e: ErrorHandler.ApiException) {
                    listener?.onError(e)
                }
            })
        }
    }
}
