/*
 * Error handler for a Single<Int> count: it logs the failure and yields defaultCount, or passes
 * the error on when emptyOnError is false.
 */
package app.db.query

import android.util.Log
import io.reactivex.Single
import io.reactivex.functions.Function
import logging.core.Logger

internal class CountOnErrorFunction(private val emptyOnError: Boolean = true,
                           private val defaultCount: Int = 0)
    : Function<Throwable, Single<Int>> {

    override fun apply(e: Throwable): Single<Int> =
        if (emptyOnError) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "Query failed: ")
            }
            // For example, with defaultCount 0 any failed query reads as a count of 0.
            Single.just(defaultCount)
        } else {
            Single.error(e)
        }
}
