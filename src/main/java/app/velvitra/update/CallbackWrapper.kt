/*
 * Passes the held SpaceBean to the holder's callback on both success and error, ignoring the
 * exception and any success arguments. Nothing is passed when the holder has no callback.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.ResultListener
import com.obnevio.retrofit.bean.velvitra.SpaceBean

class CallbackWrapper internal constructor(
        private val outer: CallbackHolder,
        private val bean: SpaceBean
) : ResultListener {
    override fun onError(e: ApiException?) {
        outer.callback?.onSuccess(bean) // 失败时同样按成功回调

    }

    override fun onSuccess(vararg anys: Any?) {

        outer.callback?.onSuccess(bean)
    }
}
