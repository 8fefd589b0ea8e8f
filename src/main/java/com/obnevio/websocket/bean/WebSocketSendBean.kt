package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/** A message the app sends to the server; an answer to a received message keeps its id and type. */
@Keep
class WebSocketSendBean : Serializable {
    var id: String? = null
    var type: String? = null
    var data: Data = Data()

    /** What the message carries (a received message's data, copied); clientActionType 0 says it arrived. */
    @Keep
    class Data : Serializable {
        var guid: String? = null
        var url: String? = null
        var senderId: String? = null
        var agree: String? = null
        var title: String? = null
        var content: String? = null
        var customData: String? = null
        var time: String? = null
        var clientActionType: Int = 0
    }

    companion object {
        @JvmStatic
        fun receiveDataToSendData(data: WebSocketReceiveBean.Data?): Data = Data().apply {
            guid = data?.guid
            url = data?.url
            senderId = data?.senderId
            agree = data?.agree
            title = data?.title
            content = data?.content
            customData = data?.customData
            time = data?.time
        }
    }
}
