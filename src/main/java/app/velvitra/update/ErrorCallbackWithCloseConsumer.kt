/*
 * Error consumer that closes the shared progress indicator and then passes the failure, converted
 * by ErrorHandler.toApiException, to the optional listener.
 */
package app.velvitra.update

import app.velvitra.share.ProgressHelper
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class ErrorCallbackWithCloseConsumer<T>(private val callback: RequestListener?) : Consumer<T>
{
    override fun accept(t: T?)
    {
        val e = t as Throwable
        // Dismissal comes first and runs even when the callback is null.
        ProgressHelper.dismissProgress()
        callback?.onError(ErrorHandler.toApiException(e))
    }
}
