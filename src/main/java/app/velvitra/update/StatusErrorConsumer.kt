/*
 * Lets a space response with status 0 pass silently and reports any other status to the request
 * listener as an ApiException.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Consumer

internal class StatusErrorConsumer(private val callback: RequestListener?) : Consumer<Any?> {

    override fun accept(o: Any?) {
        val spaceBean = o as SpaceBean?
        // status 为 0 表示返回正常
        if (spaceBean != null
            && spaceBean.commonResponse != null
            && spaceBean.commonResponse.status == 0) {
            return
        }
        val listener = callback
        // The exception takes the message and status from the same commonResponse, e.g. status 3
        // with message m gives ApiException(m, 3).
        listener?.onError(ApiException(spaceBean!!.commonResponse.msg, spaceBean.commonResponse.status))
    }

}
