/*
 * Adapts a WebView result callback by passing the value, with a null error, to the target.
 */
package app.webview

import android.webkit.ValueCallback

internal class EvaluateCallback(
    private val target: ((String?, Throwable?) -> Unit)?
) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        target?.invoke(value, null)
    }
}
