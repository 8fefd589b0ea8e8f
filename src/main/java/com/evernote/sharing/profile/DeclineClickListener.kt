/*
 * Handles a tap on the decline control of one message row. It asks the store to record the answer
 * "2" for the message. On success it marks the row's entry as answered and read, then either posts
 * a reply event for types "1", "2" and "4" or opens the message's link for any other type. The row
 * index is the one given at construction, and the store callback writes to the list entry at that
 * index. Failure leaves the list untouched.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.sharing.profile.ProfileMyMessageListFragment.ProfileMyMessagesAdapter
import com.evernote.sharing.profile.ProfileMyMessageListFragment.ProfileMyMessageViewHolder
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.service.WebSocketService
import app.websocket.store.WebSocketStore

class DeclineClickListener: View.OnClickListener {
    private var adapter: ProfileMyMessagesAdapter
    private lateinit var holder: ProfileMyMessageViewHolder
    private var position = 0
    private lateinit var receiveBean: WebSocketReceiveBean

    constructor(adapter: ProfileMyMessagesAdapter, holder: ProfileMyMessageViewHolder, receiveBean: WebSocketReceiveBean, position: Int){
        this.adapter = adapter
        this.holder = holder
        this.position = position
        this.receiveBean = receiveBean
    }

    override fun onClick(v: View?) {
        // Taps are ignored while the row shows its status view or its action view.
        if (holder.statusView.visibility == View.VISIBLE || holder.actionView.visibility == View.VISIBLE) return
        // This reset happens before the store call and is not undone when the call fails.
        WebSocketService.resetBadgeCounts()
        WebSocketStore.markAgreed(receiveBean.id, "2",object : WebSocketStore.ActionCallback {
            override fun onSuccess() {
                // The answer "2" and the read flag are written to the shared list before the row
                // is redrawn.
                adapter.fragment.messages[position].data.agree = "2"
                adapter.fragment.messages[position].data.isRead = true
                adapter.notifyItemChanged(position)
                // These types get a reply event instead of navigation: the message is saved, then
                // RxBus carries a send bean with the same id and type, agree "2" and client action
                // type 2.
                if (receiveBean.type == "1" || receiveBean.type == "2" || receiveBean.type == "4") {
                    val receiveBeanTemp = receiveBean
                    val sendBean = WebSocketSendBean()
                    sendBean.data = WebSocketSendBean.receiveDataToSendData(receiveBeanTemp.data)
                    sendBean.data.agree = "2"
                    sendBean.data.clientActionType = 2
                    sendBean.id = receiveBeanTemp.id
                    sendBean.type = receiveBeanTemp.type
                    WebSocketStore.saveMessage(receiveBeanTemp)
                    RxBus.getDefault().post(sendBean)
                } else {
                    val context = adapter.fragment.context
                    val receiveBean = receiveBean
                    // Returns without opening anything when the fragment has no context or the
                    // message has no URL.
                    if (context == null || receiveBean == null
                        || TextUtils.isEmpty(receiveBean.data.url)
                    ) {
                        return
                    }

                    val url = receiveBean.data.url
                    //先判断下当前的link是否是社区的deeplink
                    if (DeepLinkHandler.isCommUrl(url)) {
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

                    // This is the fallback for every URL the community branch did not open: the
                    // encoded URL becomes the url query value of the in-app web activity deep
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

            override fun onFailure() {}
        })
    }
}
