/*
 * Consumer that accepts an error, casts it to Throwable?, and otherwise ignores it.
 */
package app.velvitra.update

internal object IgnoreThrowableConsumer: io.reactivex.functions.Consumer<Any> {
    override fun accept(err: Any?) {
        val t = err as Throwable?
    }
}
