/*
 * Closes the table format dialog as soon as its bottom sheet reaches the hidden state; other
 * states and slide movement are ignored.
 */
package com.obnevio.supernote.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SmartTableSheetCallback(
    private val dialog: SmartTableFormatDialog
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_HIDDEN -> dialog.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
