package com.evernote.ui.cooperation.itemview

import android.view.View
import com.evernote.ui.cooperation.model.CoSpaceSummary

/**
 * In selection mode a tap toggles the space's selection (the binder keeps the guids of the
 * selected spaces); every tap then goes to the binder's listener.
 */
internal class SimplifiedItemClickListener(
    private val binder: SimplifiedSpaceBinder,
    private val item: CoSpaceSummary,
    private val holder: SimplifiedSpaceBinder.SimplifiedViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (binder.isSelectionMode) {
            item.selected = !item.selected
            holder.selectorView.isSelected = item.selected
            val guid = item.guid ?: ""
            if (item.selected) {
                binder.selectedCount++
                if (!binder.selectedNames.contains(guid)) {
                    binder.selectedNames.add(guid)
                }
            } else {
                binder.selectedCount--
                binder.selectedNames.remove(guid)
            }
        }
        binder.listener?.onSpaceClick(item)
    }
}
