/*
 * Discards space-note responses without inspecting or storing them.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

object IgnoreSpaceNoteResponse : Consumer<Any?> {

    override fun accept(t: Any?) {
        // 忽略回调
    }
}
