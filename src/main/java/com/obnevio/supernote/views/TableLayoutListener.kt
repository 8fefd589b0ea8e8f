/*
 * Tracks soft keyboard visibility for the table dialog by measuring the gap between the screen
 * height and the bottom of the visible window frame after layout passes.
 */
package com.obnevio.supernote.views

import android.graphics.Rect
import android.view.ViewTreeObserver

class TableLayoutListener(private val dialog: SmartTableFormatDialog) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Posting runs the measurement after the current layout pass settles.
        dialog.window?.decorView?.post {
            val r = Rect()
            dialog.window?.decorView?.getWindowVisibleDisplayFrame(r)
            val resources = dialog.context.resources
            dialog.bottomGap = resources.displayMetrics.heightPixels - r.bottom
            // The gap is made non-negative, so any nonzero difference counts as a shown keyboard.
            if (dialog.bottomGap < 0) {
                dialog.bottomGap = -dialog.bottomGap
            }
            if (dialog.bottomGap > 0) {
                if (!dialog.isKeyboardShown) {
                    dialog.isKeyboardShown = true
                }
            } else if (dialog.isKeyboardShown) {
                // When the keyboard goes away and the table container has no children, the dialog
                // closes.
                dialog.isKeyboardShown = false
                val container = dialog.tableContainer
                if (container != null && container.childCount <= 0) {
                    dialog.dismiss()
                }
            }
        }
    }
}
