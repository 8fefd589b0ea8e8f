/*
 * Relays repository callbacks to the listener of the RestoreNotesResultConsumer that owns this
 * bridge. When that listener is null, onStart and onError are dropped.
 */
package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener

class UpdateCallbackBridge internal constructor(
    private val owner: RestoreNotesResultConsumer<*>,
) : RequestListener {
    override fun onStart() {
        owner.listener?.onStart()
    }

    /**
     * Errors are forwarded to the listener's onError.
     */
    override fun onError(e: ErrorHandler.ApiException) {
        owner.listener?.onError(e)
    }
}
