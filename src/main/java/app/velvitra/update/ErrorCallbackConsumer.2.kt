package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

/**
 * Forwards a stream error to the callback as an API exception; nothing happens without a callback.
 */
internal class ErrorCallbackConsumer<T>(private val callback: RequestListener?) : Consumer<T> {
    override fun accept(t: T?) {
        val e = t as Throwable
        callback?.onError(ErrorHandler.toApiException(e))
    }
}
