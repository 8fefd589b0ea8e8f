/*
 * Maps a pushed websocket message type to a sync: types "1", "2" and "10" each start one sync
 * labelled with this object's class name. Null beans and any other types are ignored.
 */
package websocket.sync

import com.obnevio.websocket.bean.WebSocketReceiveBean

/**
 * 根据 websocket 推送的消息类型启动对应的同步
 */
object WebSocketSyncManager : SyncStarter() {

    private val TAG = WebSocketSyncManager.javaClass.simpleName

    fun handleMessage(bean: WebSocketReceiveBean?) {
        bean ?: return
        when (bean.type) {
            //用户
            "1" -> {
                startSync("$TAG startSyncForProfile")
            }
            // 云域
            "2" -> {
                startSync("$TAG startSyncForVelviTra")
            }
            // 转写推送
            "10" -> {
                startSync("$TAG startSyncForTranscription")
            }
        }
    }
}
