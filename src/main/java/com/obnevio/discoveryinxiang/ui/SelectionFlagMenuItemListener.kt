/*
 * Only marks the WebView as needing a panel report. Returning false leaves the menu click
 * unconsumed, so normal handling continues.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.ActionMode
import android.view.MenuItem

class SelectionFlagMenuItemListener(private val webView: EverHubDetailWebView, mode: ActionMode): MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        webView.needsPanelReport = true
        return false
    }
}
