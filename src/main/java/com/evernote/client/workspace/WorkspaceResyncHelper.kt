package com.evernote.client.workspace

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount

/**
 * Makes an account sync its workspaces again from the start: the update counts of its usn_state
 * go back to zero, so the next sync fetches everything.
 */
object WorkspaceResyncHelper {

    @JvmStatic
    @Throws(Exception::class)
    fun resync(account: AbstractAccount, db: SQLiteDatabase) {
        account.workspaceStore.initializeUsnState(db)
    }
}
