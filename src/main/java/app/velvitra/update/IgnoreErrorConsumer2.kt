/*
 * Accepts any value and drops it, so delivery has no effect.
 */
package app.velvitra.update

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer2 : Consumer<Any?> {

    override fun accept(t: Any?) {
        // 忽略回调
    }
}
