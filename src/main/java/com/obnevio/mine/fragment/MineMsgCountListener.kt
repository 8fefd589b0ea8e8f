package com.obnevio.mine.fragment

import android.view.View
import android.widget.TextView
import app.websocket.store.WebSocketStore
import com.obnevio.voicenote.R

/**
 * Shows the number of unread messages on the message icon of the "mine" screen; no badge for zero.
 * A count that arrives after the view is gone is dropped.
 */
class MineMsgCountListener(private val fragment: MineFragment) : WebSocketStore.CountCallback {
    override fun onCount(count: Int) {
        val badge = fragment.view?.findViewById<TextView>(R.id.mine_msg_count) ?: return
        if (count <= 0) {
            badge.visibility = View.GONE
        } else {
            badge.text = count.toString()
            badge.visibility = View.VISIBLE
        }
    }
}
