/*
 * Parses a successful response body with Gson into FetchUsersInfoById and then, for each contacted
 * user in it, queues a background task that renames matching rows in the identities table of the
 * active or default account's database. Each task opens its own transaction, scans every
 * identities row, and for rows whose user id matches it writes a display name chosen as nickname,
 * then email, then phone. Errors are logged at INFO and otherwise swallowed, and failed responses
 * are ignored.
 */
package app.contacts.sync

import android.database.sqlite.SQLiteDatabase
import android.content.ContentValues
import android.text.TextUtils
import android.util.Log
import com.evernote.util.AppLocator as GlobalServices
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchUsersInfoById
import net.melsatia.TextResponseCallback
import org.jetbrains.anko.doAsync

class ContactedUsersCallback : TextResponseCallback() {
    /**
     * Failures are ignored, so nothing is logged or written.
     */
    override fun onFailure(errCode: Int, responseBody: String?) {

    }

    override fun onSuccess(responseCode: Int, responseBody: String?) {
        try {
            // A null or malformed body, or a missing data or contactedUsers list, throws here or
            // on the next line and lands in the outer catch, so no task is queued.
            val list: FetchUsersInfoById = Gson().fromJson(responseBody, FetchUsersInfoById::class.java)
            val users = list.data?.contactedUsers!!
            for (i in users.indices) {
                // Each user gets its own background task and transaction, so one user's failure
                // does not roll back another's.
                DatabaseRepairer.doAsync {
                    val contactedUser = list.data?.contactedUsers!![i]
                    var db: SQLiteDatabase? = null
                    try {
                        val account = GlobalServices.accountManager().getActiveOrDefaultAccount()
                        db = account.getDatabase().writableDatabase
                        // The transaction stays open for the whole scan; endTransaction in the
                        // finally block commits only if setTransactionSuccessful ran, otherwise it
                        // rolls back.
                        db.beginTransaction()
                        // Matching is done in code against every row rather than with a WHERE
                        // clause.
                        val cursor = db.rawQuery("SELECT * from identities", null)
                        if (cursor.moveToFirst()) {
                            while (cursor.isAfterLast() == false) {
                                try {
                                    // column 6 holds the identity's user id
                                    val id = cursor.getString(6)
                                    if (id == contactedUser.userId) {
                                        var userName = ""
                                        if (!TextUtils.isEmpty(contactedUser.nickName)) {
                                            userName = contactedUser.nickName!!
                                        }
                                        if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(contactedUser.email)) {
                                            userName = contactedUser.email!!
                                        }
                                        if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(contactedUser.phone)) {
                                            userName = contactedUser.phone!!
                                        }
                                        if (!TextUtils.isEmpty(userName)) {
                                            if (Log.isLoggable(DatabaseRepairer.loggerTag, Log.INFO))
                                                Log.i(DatabaseRepairer.loggerTag, "userName --- $userName")
                                        }
                                        val cv = ContentValues()
                                        cv.put("name", userName)
                                        // Updates every row with this user_id, not only the row
                                        // under the cursor.
                                        db.update("identities", cv, "user_id = ?", arrayOf(id))
                                        db.setTransactionSuccessful()
                                    }
                                } catch (e: Exception) {
                                    if (Log.isLoggable(DatabaseRepairer.loggerTag, Log.INFO))
                                        Log.i(DatabaseRepairer.loggerTag, e.toString())
                                } finally {
                                    cursor.moveToNext()
                                }
                            }

                        }
                        cursor.close()
                    } catch (e: Exception) {
                        if (Log.isLoggable(DatabaseRepairer.loggerTag, Log.INFO))
                            Log.i(DatabaseRepairer.loggerTag, e.toString())
                    } finally {
                        // db stays null only when getting the database failed, so no transaction
                        // was started.
                        if (db != null) {
                            db.endTransaction()
                        }
                    }
                }

            }
        } catch (e: Exception) {
            if (Log.isLoggable(DatabaseRepairer.loggerTag, Log.INFO))
                Log.i(DatabaseRepairer.loggerTag, e.toString())
        }

    }

}
