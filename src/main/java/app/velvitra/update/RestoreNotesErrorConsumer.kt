/*
 * Converts any stream failure through ErrorHandler.toApiException and reports it to the listener,
 * if one is set.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class RestoreNotesErrorConsumer(
    private val listener: RequestListener?,
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        listener?.onError(ErrorHandler.toApiException(e))
    }
}
