/*
 * Turns calls on the proxied write callback into PrintCallback results: onWriteFinished reports
 * success, every other method reports failure.
 */
package app.core

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class WriteCallbackHandler(private val callback: WebViewPrinter.PrintCallback?) :
        InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        if (method?.name == "onWriteFinished") {
            callback?.onSuccess()
        } else {
            callback?.onFailure()
        }

        return null
    }

}
