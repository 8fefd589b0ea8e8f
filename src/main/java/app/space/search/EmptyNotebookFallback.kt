/*
 * Turns a lookup result whose first element is null or empty into the ("", "", -1) sentinel,
 * passes any other result through unchanged, and emits either as a one-item Observable.
 */
package app.space.search

import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class EmptyNotebookFallback : Function<Triple<String?, String?, Int>, Observable<Triple<String?, String?, Int>>> {
    override fun apply(result: Triple<String?, String?, Int>): Observable<Triple<String?, String?, Int>> {
        val finalResult = if (TextUtils.isEmpty(result.first)) Triple("","",-1) else result
        return Observable.just(finalResult)
    }

    companion object {
        val instance = EmptyNotebookFallback()
    }
}
