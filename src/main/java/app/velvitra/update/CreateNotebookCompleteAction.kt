/*
 * Handles the create response stored in holder. A non-zero commonResponse.status reaches the
 * listener as an ApiException built from msg and status. Status 0 hands the whole response to the
 * shared VelviTraRepository's applySpaceUpdate, and that call's onStart and onError are relayed to
 * the listener. A null listener drops every report.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.evernote.util.ToastUtils
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.voicenote.R

internal class CreateNotebookCompleteAction(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: RequestListener?): io.reactivex.functions.Action {
    override fun run() {
        // holder.element must be set before run; if no response was stored, the !! throws
        // NullPointerException.
        if (holder.element!!.commonResponse.status != 0) {
            // Only status 11013 also shows the co_space_notebook_limit toast, and the onError call
            // below still follows for it.
            if (holder.element!!.commonResponse.status == 11013) {
                ToastUtils.showToast(R.string.co_space_notebook_limit)
            }
            listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg,
                                                holder.element!!.commonResponse.status))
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
                    // As in the other update actions, a repository error reaches the caller as
                    // onError.
                    listener?.onError(exception)
                }
            })
        }
    }
}
