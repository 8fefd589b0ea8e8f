/*
 * Acts on the stored response of a space data load. Status 0 lets the shared VelviTraRepository
 * apply the response through applySpaceUpdate and relays that call's onStart to the listener. Any
 * other status reaches the listener as an ApiException carrying the response's msg and status.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

/**
 * Completion action for the stored response; repository errors are passed on as onError.
 */
internal class LoadSpaceNotebooksCompleteAction(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: RequestListener?): io.reactivex.functions.Action {
    override fun run() {
        // The response must already be in holder.element; an empty holder makes the !! throw.
        if (holder.element!!.commonResponse.status != 0) {
            listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
        } else {
            if (VelviTraRepository.instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    if (VelviTraRepository.instance == null) VelviTraRepository.instance = VelviTraRepository()
                }
            }
            val repo = VelviTraRepository.instance!!
            repo.applySpaceUpdate(holder.element!!, object : RequestListener {
                override fun onStart() {
                    listener?.onStart()
                }
                override fun onError(exception: ErrorHandler.ApiException) {
                    // The listener sees a repository failure as onError.
                    listener?.onError(exception)
                }
            })
        }
    }
}
