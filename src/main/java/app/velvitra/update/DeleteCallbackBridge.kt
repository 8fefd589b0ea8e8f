package app.velvitra.update

import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener

class DeleteCallbackBridge internal constructor(
    private val owner: RemoveNotesResultConsumer,
) : RequestListener {
    override fun onStart() {
        owner.listener?.onStart()
    }

    /**
     * Errors reach the owner's listener as onError.
     */
    override fun onError(e: ErrorHandler.ApiException) {
        owner.listener?.onError(e)
    }
}
