/*
 * Holds exactly one of two values, either a Left a or a Right b.
 */
package app.either

sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()
}
