/*
 * Handles the store's answer after one message row was acted on. On success it marks the row's
 * list entry as read, redraws it, and routes by message type. Types "1" and "10" open the note by
 * guid and shard, and type "2" checks the space through the shared join helper. Type "4" opens the
 * home page, and any other type opens the message URL as a community deep link or inside the
 * in-app web page. Failure is only logged.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.sharing.profile.ProfileMyMessageListFragment.ProfileMyMessagesAdapter
import com.evernote.ui.HomePageActivity
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.websocket.bean.WebSocketReceiveBean
import app.velvitra.share.VelviTraJoinHelper
import app.websocket.store.WebSocketStore

/**
 * The adapter, row index and message are bound at construction; onSuccess writes to the list entry
 * at that index.
 */
class ShareActionCallback : WebSocketStore.ActionCallback{
    private var adapter: ProfileMyMessagesAdapter
    private var position = 0
    private lateinit var receiveBean:WebSocketReceiveBean

    constructor(adapter: ProfileMyMessagesAdapter, position: Int, receiveBean: WebSocketReceiveBean){
        this.adapter = adapter
        this.position = position
        this.receiveBean = receiveBean
    }

    override fun onSuccess() {
        TaggedLogger.info("ProfileMyMessageListFragment success.....")
        // The row is marked read and redrawn before any navigation starts.
        adapter.fragment.messages[position].data.isRead = true
        adapter.notifyItemChanged(position)
        if (receiveBean.type == "1" || receiveBean.type == "10") {
            val bean = receiveBean
            // Messages without data are marked read but open nothing.
            if (bean.data != null) {
                val guid = bean.data.guid
                val shardId = bean.data.shard
                ProfileMyMessageListFragment.openMessage(adapter.fragment, guid, shardId)
            }
        } else if (receiveBean.type == "2") {
            // Double-checked creation under the class lock, so concurrent callers end up sharing
            // one helper instance.
            if (VelviTraJoinHelper.getInstance() == null) {
                synchronized(VelviTraJoinHelper::class.java) {
                    if (VelviTraJoinHelper.getInstance() == null) {
                        VelviTraJoinHelper.setInstance(VelviTraJoinHelper())
                    }
                }
            }
            VelviTraJoinHelper.getInstance()!!.checkSpaceInList(receiveBean.data.guid)
        } else if (receiveBean.type == "4") {
            // Launches the home page with argument 0 using the fragment's context.
            HomePageActivity.launch(adapter.fragment.context, 0)
        } else {
            val context = adapter.fragment.context
            val receiveBean = receiveBean
            // Returns when the fragment is detached or the message has no URL.
            if (context == null || receiveBean == null
                || TextUtils.isEmpty(receiveBean.data.url)
            ) {
                return
            }

            val url = receiveBean.data.url
            //先判断下当前的link是否是社区的deeplink
            if (DeepLinkHandler.isCommUrl(url)) {
                // A community link that yields an intent is opened directly. If no intent comes
                // back, the code falls through to the web page route below.
                val intent = DeepLinkHandler.getIntentForDeepLink(
                    GlobalServices.accountManager().activeOrDefaultAccount,
                    context,
                    url
                )
                if (intent != null) {
                    context.startActivity(intent)
                    return
                }
            }

            // The URL is percent-encoded into the url parameter of the in-app web activity deep
            // link.
            val intent = DeepLinkHandler.getIntentForDeepLink(
                GlobalServices.accountManager().activeOrDefaultAccount, context,
                "evervoicenote://openWebActivity?url=" + Uri.encode(url)
            )
            if (intent != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * The row stays unread and is not redrawn; the only effect is the log line.
     */
    override fun onFailure() {
        TaggedLogger.info("ProfileMyMessageListFragment failed.....")
    }
}
