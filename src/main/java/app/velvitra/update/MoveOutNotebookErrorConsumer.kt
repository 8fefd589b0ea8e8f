package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import e.s.q.listener.ResultListener
import io.reactivex.functions.Consumer

/**
 * Reports an upstream Throwable to the listener as an ApiException.
 * Reports the error to a result listener; without a callback the error is dropped.
 */
class MoveOutNotebookErrorConsumer<T> private constructor(
    private val listener: RequestListener?,
    private val callback: ResultListener?
) : Consumer<T> {

    constructor(listener: RequestListener?) : this(listener, null)

    constructor(callback: ResultListener?) : this(null, callback)

    override fun accept(t: T) {
        val e = ErrorHandler.toApiException(t as Throwable)
        listener?.onError(e)
        callback?.onError(e)
    }
}
