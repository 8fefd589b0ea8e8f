/*
 * Handles a tap on the accept control of one message row. It asks the store to record the answer
 * "1" for the message, and once the store reports success it updates that row. For types "1", "2"
 * and "4" it then posts a reply event; for other types it opens the message's link. The adapter,
 * holder, message and row index are fixed at construction, so the callback writes to whatever
 * entry sits at that index when it completes. Nothing changes locally on failure.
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

class AgreeClickListener: View.OnClickListener {
    private var adapter: ProfileMyMessagesAdapter
    private lateinit var holder: ProfileMyMessageViewHolder
    private var position = 0
    private lateinit var receiveBean:WebSocketReceiveBean

    constructor(adapter: ProfileMyMessagesAdapter, holder: ProfileMyMessageViewHolder, receiveBean: WebSocketReceiveBean, position: Int){
        this.adapter = adapter
        this.holder = holder
        this.position = position
        this.receiveBean = receiveBean
    }
    override fun onClick(v: View?) {
        // A tap does nothing while either the status view or the action view of the row is
        // showing.
        if (holder.statusView.visibility == View.VISIBLE || holder.actionView.visibility == View.VISIBLE) return
        // Badge counts are reset before the request is sent, so they stay reset even if the
        // request fails.
        WebSocketService.resetBadgeCounts()
        WebSocketStore.markAgreed(receiveBean.id, "1",object : WebSocketStore.ActionCallback {
            override fun onSuccess() {
                // The list entry is edited in place, and notifyItemChanged redraws only that row.
                adapter.fragment.messages[position].data.agree = "1"
                adapter.fragment.messages[position].data.isRead = true
                adapter.notifyItemChanged(position)
                // For these types the message is saved, and a send bean is posted on RxBus
                // carrying the received id, type and converted data, with agree "1" and client
                // action type 2.
                if (receiveBean.type == "1" || receiveBean.type == "2" || receiveBean.type == "4") {
                    val receiveBeanTemp = receiveBean
                    val sendBean = WebSocketSendBean()
                    sendBean.data = WebSocketSendBean.receiveDataToSendData(receiveBeanTemp.data)
                    sendBean.data.agree = "1"
                    sendBean.data.clientActionType = 2
                    sendBean.id = receiveBeanTemp.id
                    sendBean.type = receiveBeanTemp.type
                    WebSocketStore.saveMessage(receiveBeanTemp)
                    RxBus.getDefault().post(sendBean)
                } else {
                    val context = adapter.fragment.context
                    val receiveBean = receiveBean
                    // If there is no context or the URL is empty, nothing is opened.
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

                    // A link the community check did not open is wrapped in the in-app web deep
                    // link. Uri.encode escapes characters such as & and ?, so the whole URL stays
                    // a single value of the url parameter.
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
