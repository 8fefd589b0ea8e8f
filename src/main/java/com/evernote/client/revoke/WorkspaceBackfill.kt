package com.evernote.client.revoke

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import com.evernote.workspace.UsnStateStore
import com.evernote.workspace.updateUsnStateInDatabase

/**
 * Makes an account fetch its business workspaces again from the start (AppUpgrader, when
 * workspaces come to an account): its business sync state is reset in the given database and
 * marked as backfilling, which the next business sync reads.
 */
class WorkspaceBackfill private constructor() {
    companion object {
        @Throws(Exception::class)
        fun schedule(account: AbstractAccount, db: SQLiteDatabase) {
            UsnStateStore(account).initializeUsnState(db)
            updateUsnStateInDatabase(db) { it.put("is_backfilling_business", true) }
        }
    }
}
