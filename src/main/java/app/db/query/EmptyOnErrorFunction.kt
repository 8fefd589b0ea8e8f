package app.db.query

import i.a.k0.j_2
import i.a.u

/**
 * Error handler that swaps a failed source for an empty one, or rethrows the error when
 * emptyOnError is false.
 */
class EmptyOnErrorFunction<T: Any, R:Any>(private val emptyOnError: Boolean = true)
    : j_2<Throwable, u<T>> {

    override fun apply(e: Throwable): u<T> =
        if (emptyOnError) u.J() else {
            // Null checks on the error and its supplier come before building the erroring source.
            i.a.l0.b.b.c(e, "e is null")
            val errorSupplier = i.a.l0.b.a.h<Throwable>(e)
            i.a.l0.b.b.c(errorSupplier, "errorSupplier is null")
            i.a.o0.a.j(i.a.l0.e.e.u<T>(errorSupplier))
        }
}
