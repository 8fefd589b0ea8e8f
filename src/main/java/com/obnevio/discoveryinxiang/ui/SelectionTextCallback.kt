/*
 * Takes the selected text returned by the page script. When the WebView has note share info, it
 * records a share click and opens the share card screen with that text. A null result opens
 * nothing, and full-page capture mode shows a not-supported toast instead. The action mode is
 * finished on every path.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.ActionMode
import android.webkit.ValueCallback
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.EverHubShareCardActivity
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker
import com.obnevio.voicenote.R

class SelectionTextCallback<T>(private val webView: EverHubDetailWebView, private val actionMode: ActionMode?): ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        // Nothing was selected or the script failed, so the code only closes the selection menu.
        if (value == null) {
            actionMode?.finish()
            return
        }

        webView.getNoteInfo()?.let { shareInfo ->
            shareInfo.shareInfo?.let { info ->
                info.shareType = 3

                EverHubShareTracker.trackShareClick("article_select")

                when {
                    webView.isFullPageCapture() -> ToastUtils.show(R.string.ever_hub_not_support_feature)
                    else -> {
                        // the script result arrives JSON-encoded: restore line breaks and drop the surrounding quotes
                        var text = value.replace("\\u003Cbr/>", "\n")
                        if (text.startsWith("\"")) {
                            text = text.removePrefix("\"")
                        }
                        if (text.endsWith("\"")) {
                            text = text.removeSuffix("\"")
                        }

                        EverHubShareCardActivity.go(webView.context, text, info)
                    }
                }
            }
        }

        actionMode?.finish()
    }
}
