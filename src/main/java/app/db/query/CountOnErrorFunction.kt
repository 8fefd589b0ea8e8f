package app.db.query

import i.a.b0
import i.a.k0.j_2
import logging.core.Logger

/**
 * Turns a failed count into the default count and logs it, or passes the error on when
 * emptyOnError is false.
 */
internal class CountOnErrorFunction(private val emptyOnError: Boolean = true,
                           private val defaultCount: Int = 0)
    : j_2<Throwable, b0<Int>> {

    override fun apply(e: Throwable): b0<Int> =
        if (emptyOnError) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "Query failed: ")
            }
            b0.s(defaultCount)
        } else {
            b0.l(e)
        }
}
