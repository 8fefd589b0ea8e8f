/*
 * Error consumer that only casts the value to Throwable? and does nothing else with it.
 */
package app.velvitra.update

internal object IgnoreCreateNotebookError: io.reactivex.functions.Consumer<Any> {
    override fun accept(err: Any?) {
        val t = err as Throwable?
    }
}
