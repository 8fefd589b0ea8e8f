package com.evernote.ui.note

import androidx.recyclerview.widget.RecyclerView

// Draws children in reverse order so earlier avatars overlap later ones
object PortraitDrawingOrder : RecyclerView.ChildDrawingOrderCallback {
    /**
     * Reversing the order makes the first avatar draw on top of the later ones.
     */
    override fun onGetChildDrawingOrder(childCount: Int, i: Int): Int {
        return childCount - 1 - i
    }
}
