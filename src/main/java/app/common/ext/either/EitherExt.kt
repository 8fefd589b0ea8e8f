package app.common.ext.either

import app.either.Either

/** The Right value, or [default] when this holds a Left. */
fun <L, R> Either<L, R>.getOrDefault(default: R): R = if (this is Either.Right) b else default
