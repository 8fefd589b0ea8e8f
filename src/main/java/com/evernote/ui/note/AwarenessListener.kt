/*
 * Turns the layout manager's end-of-animation callbacks into list updates: after an expand it
 * redraws the list, and after a collapse it removes the affected item.
 */
package com.evernote.ui.note

import logging.core.Logger

class AwarenessListener(private val fragment: NoteRtePortraitFragment) : RtePortraitLayoutManager.Callback {

    override fun onLayoutChanged() {
        //完成添加的回调
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent callback addFinish")
        }
        fragment.adapter.notifyDataSetChanged()
        fragment.rvInfos.requestLayout()
    }

    override fun remove(position: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent callback position = $position")
        }
        // A position past the last item is ignored, so the list stays unchanged.
        if (position > fragment.adapter.items.size - 1) {
            return
        }
        fragment.adapter.items.removeAt(position)
        fragment.adapter.notifyDataSetChanged()
    }

}
