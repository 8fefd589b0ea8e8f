/*
 * Handles the final response of a note removal. Status 0 sends the response to the repository. Any
 * other status goes to the listener as an ApiException.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class RemoveNotesResultConsumer(
    val listener: RequestListener?,
) : Consumer<UpdateDataBean?> {
    override fun accept(bean: UpdateDataBean?) {
        val commonResponse = bean?.commonResponse
        // Success needs all three conditions: a non-null bean, a present commonResponse and a
        // status of exactly 0.
        if (bean != null && commonResponse != null && commonResponse.status == 0) {
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) { VelviTraRepository.setInstance(VelviTraRepository()) }
            }
            // Passing this lets DeleteCallbackBridge read the public listener field to relay the
            // repository's callbacks.
            VelviTraRepository.getInstance()!!.applySpaceUpdate(bean, DeleteCallbackBridge(this))
        } else {
            listener?.onError(ErrorHandler.ApiException(bean!!.commonResponse.msg, bean.commonResponse.status))
        }
    }
}
