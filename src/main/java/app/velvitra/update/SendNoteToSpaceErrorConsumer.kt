/*
 * Turns any failure into an ApiException with ErrorHandler.toApiException and passes it to the
 * optional listener.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class SendNoteToSpaceErrorConsumer(
    private val listener: RequestListener?,
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        listener?.onError(ErrorHandler.toApiException(e))
    }
}
