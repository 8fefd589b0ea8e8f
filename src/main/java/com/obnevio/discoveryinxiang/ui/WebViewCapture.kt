/*
 * Invoked as a function, gets a bitmap from EverHubDetailWebView.createFullBitmap for the given
 * start offset, capture height and scaled content height rounded to pixels, draws the view into it
 * and returns it or null.
 */
package com.obnevio.discoveryinxiang.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlin.math.roundToInt

internal class WebViewCapture(private val view: EverHubDetailWebView, private val fromHeight: Int,
                             private val captureContentHeight: Int) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        val fullHeight = view.contentHeight * view.scale
        val bitmap = EverHubDetailWebView.createFullBitmap(view,
                fromHeight, captureContentHeight, fullHeight.roundToInt())
        bitmap?.let {
            view.draw(Canvas(it))
        }
        return bitmap
    }
}
