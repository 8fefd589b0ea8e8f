package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.ResultListener
import io.reactivex.functions.Consumer

/**
 * Reports the error to a result listener; without a callback the error is dropped.
 */
internal class ErrorCallbackConsumerC(private val callback: ResultListener?) : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val e = t as Throwable
        callback?.onError(ErrorHandler.toApiException(e))
    }
}
