/*
 * Casts the received error to Throwable, wraps it as an ApiException through ErrorHandler, and
 * passes it to the listener if one is present.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

class LoadSpaceNotebooksErrorConsumer<T>(private val listener: RequestListener?) : Consumer<T> {

    override fun accept(t: T) {
        listener?.onError(ErrorHandler.toApiException(t as Throwable))
    }
}
