/*
 * Accepts any Throwable and ignores it, so failures vanish silently.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

internal object IgnoreThrowableConsumer2 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // no-op
    }
}
