/*
 * Finishes a send-note-to-space call from the response kept in holder. Status 0 hands the response
 * to the shared repository's applySpaceUpdate and forwards its onStart to the listener. Any other
 * status becomes an ApiException built from the response's msg and status.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

/**
 * Same as the other callback actions: a repository error is passed to the caller as onError.
 */
internal class SendNoteToSpaceCompleteAction(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: e.s.q.listener.RequestListener?): io.reactivex.functions.Action {
    override fun run() {
        // Requires holder.element to be set; the !! throws NullPointerException if no response was
        // stored.
        if (holder.element!!.commonResponse.status != 0) {
            listener?.onError(e.s.q.error.ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
        } else {
            if (VelviTraRepository.instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    if (VelviTraRepository.instance == null) VelviTraRepository.instance = VelviTraRepository()
                }
            }
            val repo = VelviTraRepository.instance!!
            repo.applySpaceUpdate(holder.element!!, object : e.s.q.listener.RequestListener {
                override fun onStart() {
                    listener?.onStart()
                }
                override fun onError(exception: e.s.q.error.ErrorHandler.ApiException) {
                    listener?.onError(exception)
                }
            })
        }
    }
}
