/*
 * Action that calls onStart on the optional listener when run, and does nothing when the listener
 * is null.
 */
package app.velvitra.update

import e.s.q.listener.RequestListener
import io.reactivex.functions.Action

internal class CallbackRunnable(private val callback: RequestListener?) : Action {
    override fun run() {
        callback?.onStart()
    }
}
