/*
 * Swallows a remove-notes failure, so nothing is reported or retried.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

object IgnoreRemoveNotesError : Consumer<Any?> {

    override fun accept(t: Any?) {
        // 忽略回调
    }
}
