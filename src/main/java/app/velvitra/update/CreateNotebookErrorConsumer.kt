/*
 * Converts a stream error with ErrorHandler.toApiException and hands it to the listener's onError;
 * a null listener drops it.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener

internal class CreateNotebookErrorConsumer(private val listener: RequestListener?): io.reactivex.functions.Consumer<Any> {
    override fun accept(err: Any?) {
        val t = err as Throwable
        listener?.onError(ErrorHandler.toApiException(t))
    }
}
