package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.websocket.store.WebSocketStore
import com.obnevio.voicenote.R
import com.obnevio.websocket.bean.WebSocketReceiveBean
import java.util.ArrayList

/**
 * The message center opened from the "mine" screen: the messages received over the web socket in
 * the last half year, newest first. Opening it marks them all read, which clears the unread badge.
 */
class MineMessageActivity : AppCompatActivity(), WebSocketStore.LoadCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_message)
        val list = findViewById<ListView>(R.id.mine_message_list)!!
        list.emptyView = findViewById(R.id.mine_message_empty)
        WebSocketStore.loadRecent(this)
        WebSocketStore.markAllRead(null)
    }

    override fun onLoaded(beans: ArrayList<WebSocketReceiveBean>) {
        if (isFinishing) {
            return
        }
        val lines = beans.map { bean ->
            val data = bean.data
            if (data == null) "" else listOfNotNull(data.title, data.content).joinToString("\n")
        }
        findViewById<ListView>(R.id.mine_message_list)!!.adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, lines)
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, MineMessageActivity::class.java))
        }
    }
}
