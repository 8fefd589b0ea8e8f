package e.s.q.listener

import e.s.q.error.ErrorHandler.ApiException

/**
 * Callback for a finished request. onSuccess takes any number of results; errors arrive mapped to
 * ApiException, or as null when a check fails before any request is sent.
 */
interface ResultListener{
    fun onSuccess(vararg args: Any?)
    fun onError(e: ApiException?)
}
