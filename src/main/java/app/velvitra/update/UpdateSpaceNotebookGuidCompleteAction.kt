/*
 * Applies the stored response of a notebook guid update. With status 0, the shared
 * VelviTraRepository runs applySpaceUpdate and its onStart reaches the listener. Otherwise the
 * listener gets an ApiException made from msg and status.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal class UpdateSpaceNotebookGuidCompleteAction(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>, private val listener: RequestListener?): io.reactivex.functions.Action {
    override fun run() {
        if (holder.element!!.commonResponse.status != 0) {
            listener?.onError(ErrorHandler.ApiException(holder.element!!.commonResponse.msg, holder.element!!.commonResponse.status))
        } else {
            // The repository is created on first use. The null check is repeated inside the class
            // lock so that a thread that waited on the lock finds the instance another thread just
            // made.
            if (VelviTraRepository.instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    if (VelviTraRepository.instance == null) VelviTraRepository.instance = VelviTraRepository()
                }
            }
            val repo = VelviTraRepository.instance!!
            // On a repository error the caller receives onError.
            repo.applySpaceUpdate(holder.element!!, object : RequestListener {
                override fun onStart() {
                    listener?.onStart()
                }

                override fun onError(exception: ErrorHandler.ApiException) {
                    listener?.onError(exception)
                }

            })
        }
    }
}
