/*
 * Fills ContentValues through a caller's lambda and applies them to every usn_state row, either in
 * a given database or in the account's writable one.
 */
@file:JvmName("UsnStateWriter")

package com.evernote.workspace

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import java.io.IOException

@Throws(IOException::class)
fun updateUsnStateForAccount(account: AbstractAccount, updateValues: (ContentValues) -> Unit) {
    val db = account.getDatabase()
    val writableDb = db.getWritableDatabase()
    updateUsnStateInDatabase(writableDb, updateValues)
}

/**
 * A null where clause makes update touch all rows. A lambda that puts nothing leaves empty values,
 * which SQLiteDatabase.update rejects.
 */
fun updateUsnStateInDatabase(database: SQLiteDatabase, updateValues: (ContentValues) -> Unit) {
    val data = ContentValues().also { values ->
        updateValues(values)
    }
    database.update("usn_state", data, null, null)
}
