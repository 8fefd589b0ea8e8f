package com.evernote.ui.cooperation.itemview

import com.evernote.ui.cooperation.model.CoSpaceSummary

/**
 * Told of a tap on a space row of a [SimplifiedSpaceBinder], after the row's selection changed in
 * selection mode.
 */
interface SpaceSelectionListener {
    fun onSpaceClick(space: CoSpaceSummary)
}
