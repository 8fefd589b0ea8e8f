/*
 * Parses the JSON bounds string returned by a page script into top and height values and passes
 * them to the callback.
 */
package com.obnevio.discoveryinxiang.ui

import com.obnevio.discoveryinxiang.everHubShareLogi
import android.webkit.ValueCallback
import org.json.JSONObject

class NoteContentBoundsCallback<T>(private val webView: EverHubDetailWebView,
                                   private val callback: (top: Double, height: Double) -> T): ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        // A null, empty or unparseable result becomes (0.0, 0.0), so the callback is invoked in
        // every case. For example, top 120 at scale 2.0 is passed as 240.0.
        if (value == null || value.isEmpty()) {
            callback(0.0, 0.0)
        } else {
            try {
                val bounds = JSONObject(value)
                ("getNoteContentBounding top: " + bounds.getDouble("top") + " ; height:" + bounds.getDouble("height") + " ; scale:" + webView.scale).everHubShareLogi()
                // only the top offset is converted by the page scale
                callback(bounds.getDouble("top") * webView.scale, bounds.getDouble("height"))
            } catch (ignore: Throwable) {
                callback(0.0, 0.0)
            }
        }
    }
}
