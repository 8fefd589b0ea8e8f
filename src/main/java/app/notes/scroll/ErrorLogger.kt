/*
 * RxJava error consumer that casts each value to Throwable and logs it through
 * ScrollRefreshHelper's logger.
 */
package app.notes.scroll

import io.reactivex.functions.Consumer
import org.jetbrains.anko.info

internal class ErrorLogger : Consumer<Any> {
    companion object {
        val instance = ErrorLogger()
    }


    override fun accept(exception: Any?) {
        ScrollRefreshHelper.info(exception as Throwable?)
    }
}
