/*
 * Error consumer that dismisses the shared progress indicator and then reports the failure to the
 * optional listener as an ApiException.
 */
package app.velvitra.update

import app.velvitra.share.ProgressHelper
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class LinkErrorCallbackConsumerB(private val callback: RequestListener?) : Consumer<Any>
{
    override fun accept(t: Any?)
    {
        val e = t as Throwable
        // Progress closes before the listener hears of the error, even if the listener is null.
        ProgressHelper.dismissProgress()
        callback?.onError(ErrorHandler.toApiException(e))
    }
}
