/*
 * Drops each Throwable it receives without reporting or rethrowing it.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

internal object IgnoreThrowableConsumer22 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // no-op
    }
}
