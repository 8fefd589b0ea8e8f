/*
 * Accepts each text change, including null, and discards it unchanged.
 */
package com.obnevio.mindmap.link

import io.reactivex.functions.Consumer

internal object IgnoreTextConsumer : Consumer<CharSequence> {
    override fun accept(t: CharSequence?) {
    }
}
