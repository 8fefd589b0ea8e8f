package app.velvitra.update

import e.s.q.listener.RequestListener
import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val callback: RequestListener?) : Consumer<Any?> {

    /**
     * The throwable is cast but never passed to the callback, so errors routed here are dropped.
     */
    override fun accept(t: Any?) {
        // 错误被忽略
        val throwable = t as Throwable?
    }

}
