package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener

/**
 * Same forwarding as CreateNotebookErrorConsumer: the throwable becomes an ApiException for the listener.
 */
internal class MoveNotesToNotebookErrorConsumer(private val listener: RequestListener?): io.reactivex.functions.Consumer<Any> {
    override fun accept(err: Any?) {
        val t = err as Throwable
        listener?.onError(ErrorHandler.toApiException(t))
    }
}
