/*
 * Error consumer that casts the value to Throwable? and takes no further action.
 */
package app.velvitra.update

internal object IgnoreDeleteNotebookError: io.reactivex.functions.Consumer<Any> {
    override fun accept(err: Any?) {
        val t = err as Throwable?
    }
}
