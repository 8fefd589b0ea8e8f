/*
 * Error consumer for the gesture refresh timer; it casts each value to Throwable and logs it
 * through ScrollRefreshHelper.
 */
package app.notes.scroll

import io.reactivex.functions.Consumer
import org.jetbrains.anko.info

internal class TouchErrorLogger : Consumer<Any> {
    companion object {
        val instance = TouchErrorLogger()
    }

    override fun accept(exception: Any?) {
        ScrollRefreshHelper.info(exception as Throwable?)
    }
}
