/*
 * Completes an update-note-notebook chain using the response saved in the shared reference. A
 * non-zero status is reported to the listener as an ApiException. On status 0 the space update is
 * applied locally, and the repository's onStart is passed back to the caller.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Action

class UpdateNoteNotebookCompleteAction(private val result: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: RequestListener?) : Action {

    override fun run() {
        // The response store must already have run, and status 0 is the only success value.
        if (result.element!!.commonResponse.status != 0) {
            listener?.onError(ApiException(result.element!!.commonResponse.msg, result.element!!.commonResponse.status))
        } else {
            var instance = VelviTraRepository.getInstance()
            // Lazily creates the repository singleton under a class lock before first use.
            if (instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            instance = VelviTraRepository.getInstance()
            // A local failure to apply the update reaches the caller as onError.
            instance!!.applySpaceUpdate(result.element!!, object : RequestListener {

                override fun onStart() {
                    listener?.onStart()
                }

                override fun onError(apiException: ApiException) {
                    listener?.onError(apiException)
                }
            })
        }
    }
}
