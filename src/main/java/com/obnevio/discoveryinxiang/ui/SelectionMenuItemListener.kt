/*
 * Marks the WebView for a panel report, then asks the page script for the selected text, which
 * SelectionTextCallback handles with this action mode.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.ActionMode
import android.view.MenuItem

class SelectionMenuItemListener(private val webView: EverHubDetailWebView, private val actionMode: ActionMode): MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        webView.needsPanelReport = true
        webView.evaluateJavascript("javascript:getSelectionText()", SelectionTextCallback<Any?>(webView, actionMode))
        return true
    }
}
