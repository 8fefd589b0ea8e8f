/*
 * Starts a sync with default SyncOptions and a caller-given label describing where it started.
 */
package websocket.sync

import com.evernote.client.SyncService

/**
 * 启动同步的基类
 */
open class SyncStarter {

    /**
     * 以给定的来源说明启动一次同步
     */
    fun startSync(syncStartContext: String) {
        SyncService.startSync(SyncService.SyncOptions(), syncStartContext)
    }
}
