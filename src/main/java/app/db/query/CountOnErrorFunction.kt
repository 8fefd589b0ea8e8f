package app.db.query

import i.a.b0
import i.a.k0.j_2
import p.a.b

/**
 * Turns a failed count into the default count and logs it, or passes the error on when
 * emptyOnError is false.
 */
internal class CountOnErrorFunction(private val emptyOnError: Boolean = true,
                           private val defaultCount: Int = 0)
    : j_2<Throwable, b0<Int>> {

    override fun apply(e: Throwable): b0<Int> =
        if (emptyOnError) {
            if (b.a(6, null)) {
                b.d(6, null, e, "Query failed: ")
            }
            b0.s(defaultCount)
        } else {
            b0.l(e)
        }
}
