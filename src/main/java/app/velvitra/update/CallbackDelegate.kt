/*
 * Forwards onStart and onError to the wrapped RequestListener, and does nothing for either call
 * when no listener was given.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener

class CallbackDelegate internal constructor(
        private val delegate: RequestListener?
) : RequestListener {

    override fun onStart() {
        delegate?.onStart()
    }

    override fun onError(e: ApiException) {
        delegate?.onError(e)
    }
}
