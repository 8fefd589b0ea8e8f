/*
 * Calls the clipper's onTick once for each timed emission, ignoring its value.
 */
package com.obnevio.clipper

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Timed

class ClipStartConsumer(private val clipper: WebViewClipper) : Consumer<Timed<*>> {

    override fun accept(t: Timed<*>) {
        clipper.onTick()
    }

}
