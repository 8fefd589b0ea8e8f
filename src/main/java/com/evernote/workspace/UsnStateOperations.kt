package com.evernote.workspace

import android.database.sqlite.SQLiteDatabase

/**
 * The account's business sync state (the usn_state row): whether the business notebooks are
 * still being filled in from the service, and the update count at which that began.
 */
interface UsnStateOperations {

    @Throws(Exception::class)
    fun isBackfilling(): Boolean

    /** Whether the first business sync has finished. */
    fun isInitialSyncDone(): Boolean

    @Throws(Exception::class)
    fun setBackfilling(backfilling: Boolean)

    /** Resets the row in the given database, before the account has opened it. */
    @Throws(Exception::class)
    fun initializeUsnState(db: SQLiteDatabase)

    @Throws(Exception::class)
    fun getInitialUpdateCount(): Int

    @Throws(Exception::class)
    fun setInitialUpdateCount(count: Int)
}
