/*
 * Adapts a Kotlin note callback to an RxJava Consumer and forwards each emitted note to it.
 */
package app.velvitra.update

import app.velvitra.model.VelviTraNote
import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val callback: (VelviTraNote) -> Unit) : Consumer<VelviTraNote> {
    override fun accept(note: VelviTraNote?) {
        this.callback.invoke(note!!)
    }
}
