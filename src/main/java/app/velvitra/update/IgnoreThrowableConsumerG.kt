/*
 * Error consumer whose only work is the cast of the value to Throwable?.
 */
package app.velvitra.update

internal object IgnoreThrowableConsumerG: io.reactivex.functions.Consumer<Any> {
    override fun accept(err: Any?) {
        val t = err as Throwable?
    }
}
