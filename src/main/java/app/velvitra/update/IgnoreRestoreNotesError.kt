/*
 * Discards any Throwable given to it, so the error goes unreported.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

internal object IgnoreRestoreNotesError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // no-op
    }
}
