/*
 * Runs when a rename-notebook request completes. The bean stored earlier is checked for status 0;
 * a failure becomes an ApiException with the server's msg and status, and a success is applied
 * locally through applySpaceUpdate.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Action

class RenameNotebookCompleteAction(private val result: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: RequestListener?) : Action {

    override fun run() {
        // Reads result.element with !!, so a store consumer must have filled it before completion.
        if (result.element!!.commonResponse.status != 0) {
            listener?.onError(ApiException(result.element!!.commonResponse.msg, result.element!!.commonResponse.status))
        } else {
            var instance = VelviTraRepository.getInstance()
            if (instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            // Reread so that the instance just created above, if any, is the one used.
            instance = VelviTraRepository.getInstance()
            // Success of applying the update calls onStart on the outer listener, failure onError.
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
