/*
 * Handles a restore-notes response directly as an onNext consumer. Status 0 applies the space
 * update through the repository, with an UpdateCallbackBridge wrapping this consumer; any other
 * status reaches the listener as an ApiException.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

class RestoreNotesResultConsumer<T>(internal val listener: RequestListener?) : Consumer<T> {

    override fun accept(dataBean: T) {
        val bean = dataBean as UpdateDataBean?
        if (bean?.commonResponse?.status == 0) {
            var instance = VelviTraRepository.getInstance()
            if (instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            instance = VelviTraRepository.getInstance()
            instance!!.applySpaceUpdate(bean!!, UpdateCallbackBridge(this))
        } else {
            // A null bean also lands here, where bean!! throws NullPointerException.
            listener?.onError(ApiException(bean!!.commonResponse.msg, bean.commonResponse.status))
        }
    }
}
