/*
 * Configures a web view for the template gallery: renderer priority and a version log on Android
 * 8.0 and later, a white background, JavaScript with pinch zoom, and console and page clients.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.script.CeConsoleChromeClient
import com.evernote.ui.util.EnWebView
import logging.core.Logger

@SuppressLint("SetJavaScriptEnabled")
class TemplateGalleryWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : EnWebView(context, attrs, defStyle) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val webViewPackageInfo = WebView.getCurrentWebViewPackage()
            if (webViewPackageInfo != null) {
                if (Logger.isLoggable(3, null)) Logger.log(3,
                    null,
                    null,
                    "WebView version: "
                    + webViewPackageInfo.versionName
                )
            }
            // Keeps the renderer at important priority even when the view is not visible, since
            // waivedWhenNotVisible is false.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
        setBackgroundColor(Color.WHITE)
        setVerticalScrollBarEnabled(true)
        if (!isInEditMode) {
            val settings = settings
            settings.javaScriptEnabled = true
            // Zoom gestures work while the on-screen zoom buttons stay hidden.
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
        }
        webChromeClient = CeConsoleChromeClient()
        // A plain WebViewClient makes links load inside this view instead of handing them to
        // another app.
        webViewClient = WebViewClient()
    }
}
