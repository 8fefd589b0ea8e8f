/*
 * Reports an upstream failure to the listener as an ApiException built by ErrorHandler; a null
 * listener ignores it.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

class RemoveNotesErrorConsumer<T>(private val listener: RequestListener?) : Consumer<T> {

    override fun accept(t: T) {
        listener?.onError(ErrorHandler.toApiException(t as Throwable))
    }
}
