package com.obnevio.mine.fragment

import com.evernote.Evernote
import com.evernote.client.SyncService

/**
 * Posted after the "mine" screen switches accounts: syncs the account that is now active, so its
 * notes and account info are fresh. It holds no screen, so one instance serves every switch.
 */
class RefreshRunnable private constructor() : Runnable {

    override fun run() {
        SyncService.startSyncService(
            Evernote.getAppContext(),
            SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
            "account switch via mine," + MineFragment::class.java.name
        )
    }

    companion object {
        @JvmField
        val instance = RefreshRunnable()
    }
}
