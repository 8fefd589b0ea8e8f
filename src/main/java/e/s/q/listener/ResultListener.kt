package e.s.q.listener

import e.s.q.error.ErrorHandler.ApiException

/**
 * Callback for a finished request. onSuccess takes any number of results, and errors arrive
 * already mapped to ApiException.
 */
interface ResultListener{
    fun onSuccess(vararg args: Any?)
    fun onError(e: ApiException)
}
