/*
 * Lets a Kotlin lambda receive the parsed URL set as an Rx consumer.
 */
package com.obnevio.clipper

import io.reactivex.functions.Consumer

internal class UrlSetConsumer(private val callback: (Set<String>) -> Unit) : Consumer<Set<String>> {

    override fun accept(t: Set<String>) {
        callback.invoke(t)
    }
}
