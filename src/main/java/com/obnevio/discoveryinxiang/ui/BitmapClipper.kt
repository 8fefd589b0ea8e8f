/*
 * Invoked as a function, returns a full-width band of clipBitmap that starts at row fromHeight and
 * is captureHeight rows tall.
 */
package com.obnevio.discoveryinxiang.ui

import android.graphics.Bitmap

internal class BitmapClipper(val clipBitmap: Bitmap, val fromHeight: Int, val captureHeight: Int) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        return Bitmap.createBitmap(clipBitmap, 0, fromHeight, clipBitmap.width, captureHeight)
    }
}
