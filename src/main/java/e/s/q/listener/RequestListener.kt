/*
 * Callbacks for a request's start and its failure, already mapped to ApiException.
 */
package e.s.q.listener

import e.s.q.error.ErrorHandler.ApiException

interface RequestListener{
    fun onStart()
    fun onError(e: ApiException)
}
