/*
 * Reads and writes the sync flags and counters in the usn_state table for one account. Reads go
 * through NoteQueries against the account and take a single value from the result. Writes go
 * through the top-level update helpers, which change every usn_state row. initializeUsnState
 * writes to a database handed in by the caller, not to the account's.
 */
package com.evernote.workspace

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import com.evernote.provider.NoteQueries
import com.evernote.sync.query.CursorConverter

class UsnStateStore(private val account: AbstractAccount) : UsnStateOperations {
    @Throws(Exception::class)
    override fun isBackfilling(): Boolean {
        return NoteQueries.newSqliteQuery("usn_state")
                .select("is_backfilling_business")
                .execute(account)
                .toOptional(CursorConverter.BOOLEAN_CONVERTER)
                .get()
    }

    /**
     * Worked cases: backfilling true with a count of 0 gives true; backfilling false, or any
     * nonzero count, gives false. Because && short-circuits, the count is not read when
     * backfilling is false.
     */
    override fun isInitialSyncDone(): Boolean {
        return isBackfilling() && getInitialUpdateCount() == 0
    }

    @Throws(Exception::class)
    override fun setBackfilling(backfilling: Boolean) {
        updateUsnStateForAccount(account) { it.put("is_backfilling_business", backfilling) }
    }

    @Throws(Exception::class)
    override fun initializeUsnState(db: SQLiteDatabase) {
        // There are three separate updates, each over all rows; if usn_state has no row, nothing
        // is written.
        updateUsnStateInDatabase(db) { it.put("initial_update_count", 0) }
        updateUsnStateInDatabase(db) { it.put("is_backfilling_business", false) }
        updateUsnStateInDatabase(db) { it.put("update_count", 0) }
    }

    @Throws(Exception::class)
    override fun getInitialUpdateCount(): Int {
        return NoteQueries.newSqliteQuery("usn_state")
                .select("initial_update_count")
                .execute(account)
                .toOptional(CursorConverter.INTEGER_CONVERTER)
                .get()
    }

    @Throws(Exception::class)
    override fun setInitialUpdateCount(count: Int) {
        updateUsnStateForAccount(account) { it.put("initial_update_count", count) }
    }
}
