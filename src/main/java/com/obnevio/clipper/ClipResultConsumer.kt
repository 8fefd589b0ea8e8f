/*
 * Adapts an optional Boolean callback to an RxJava Consumer, casting each emitted value.
 */
package com.obnevio.clipper

import io.reactivex.functions.Consumer

internal class ClipResultConsumer<T>(private val onResult: ((Boolean) -> Unit)?) : Consumer<T> {

    override fun accept(success: T) {
        onResult?.invoke(success as Boolean)
    }
}
