/*
 * Gives the search popup fixed offsets, converted from dp to pixels for the current device: 60 dp
 * at the top and 25 dp at the bottom.
 */
package com.evernote.messaging.notesoverview

import com.evernote.ui.SearchModeController
import com.evernote.ui.helper.DeviceHelper

class SearchPopupOffsets internal constructor() : SearchModeController.SearchOffsetProvider {
    
    // Negative, so the popup is moved up.
    override fun getTopOffset(): Int {
        return -DeviceHelper.dpToPx(60f)
    }
    
    override fun getBottomOffset() = DeviceHelper.dpToPx(25f)
}
