package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val callback: RequestListener?) : Consumer<Any?> {

    /**
     * The throwable is cast and passed to the callback's onError as an ApiException.
     */
    override fun accept(t: Any?) {
        // 将错误传递给回调
        val throwable = t as Throwable?
        if (throwable != null) callback?.onError(ErrorHandler.toApiException(throwable))
    }

}
