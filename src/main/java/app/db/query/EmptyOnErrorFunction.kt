/*
 * Error handler for Observable.onErrorResumeNext. It swaps a failure for an empty stream, or
 * rebuilds an error Observable carrying the same throwable when emptyOnError is false.
 */
package app.db.query

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.operators.observable.ObservableError
import io.reactivex.plugins.RxJavaPlugins

class EmptyOnErrorFunction<T: Any, R:Any>(private val emptyOnError: Boolean = true)
    : Function<Throwable, Observable<T>> {

    override fun apply(e: Throwable): Observable<T> =
        if (emptyOnError) Observable.empty() else {
            ObjectHelper.requireNonNull(e, "e is null")
            val errorSupplier = Functions.justCallable<Throwable>(e)
            ObjectHelper.requireNonNull(errorSupplier, "errorSupplier is null")
            // onAssembly lets any installed RxJavaPlugins assembly hook wrap the error Observable,
            // as Observable.error does.
            RxJavaPlugins.onAssembly(ObservableError<T>(errorSupplier))
        }
}
