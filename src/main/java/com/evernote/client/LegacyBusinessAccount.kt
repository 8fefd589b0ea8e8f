package com.evernote.client

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import com.evernote.Evernote
import java.io.IOException

/**
 * The second view of an account whose user belongs to a legacy business: the same user, session
 * info, database and preferences as the account it is made from, under the other business
 * context. The account manager keeps it under the negated user id.
 */
internal class LegacyBusinessAccount(
    private val base: AbstractAccount,
    legacyBusinessContext: Boolean
) : AbstractAccount(base.userId, legacyBusinessContext, true) {

    override fun createSessionInfo(): AppAccountInfo {
        return base.sessionInfo
    }

    @Throws(IOException::class)
    override fun createDatabase(): SQLiteOpenHelper {
        return base.getDatabase()
    }

    override fun getPreferences(): SharedPreferences {
        // The same per-user file as the account it is made from.
        return Evernote.getAppContext().getSharedPreferences(getUserId().toString(), Context.MODE_PRIVATE)
    }
}
