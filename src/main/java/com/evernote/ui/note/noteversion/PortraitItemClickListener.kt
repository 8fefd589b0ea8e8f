/*
 * Click listener for one row of ItemHistoryPortraitAdapter: logs the row's position and passes it
 * to the adapter's itemListener, if one is set.
 */
package com.evernote.ui.note.noteversion

import android.util.Log
import android.view.View

internal class PortraitItemClickListener(private val adapter: ItemHistoryPortraitAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        Log.d("PortraitItem", "click position = $position")
        // 在点击事件中调用接口的方法
        adapter.itemListener?.onItemClick(position)
    }
}
