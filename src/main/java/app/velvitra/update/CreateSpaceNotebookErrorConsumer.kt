/*
 * Converts the upstream error through ErrorHandler.toApiException and reports it to the listener's
 * onError; a null listener drops it.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

class CreateSpaceNotebookErrorConsumer<T>(private val listener: RequestListener?) : Consumer<T> {

    override fun accept(t: T) {
        listener?.onError(ErrorHandler.toApiException(t as Throwable))
    }
}
