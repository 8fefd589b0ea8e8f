/*
 * Runs maintenance jobs on the active account's SQLite database on a background thread through
 * Anko's doAsync. Each job runs inside one transaction that is committed only when the job reaches
 * setTransactionSuccessful without an exception escaping to its outer catch. runCleanup deletes
 * messages that carry a marker text, then deletes threads left with no messages and moves the rest
 * to their last message. fetchIdentityUserInfo gathers distinct ids of identities that have no
 * name, then posts them from the main thread to the profile service. addMessageAttachment writes
 * one attachment row and always reports back through CompletionCallback.
 */
package app.contacts.sync

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import app.http.HttpManager
import com.evernote.util.CommonUtils
import com.evernote.util.AppLocator as Global

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import com.google.gson.JsonArray
import com.google.gson.JsonObject

object DatabaseRepairer : AnkoLogger
{
    // Returns AnkoLogger's default tag unchanged; every Log.isLoggable and Log.i call below uses
    // it.
    override
    val loggerTag: String
        get() = super.loggerTag


    /**
     * 将数据库中被污染的数据进行重置处理
     */
    @SuppressLint("Recycle")
    fun
    runCleanup()
    {
        // The work runs off the caller's thread, so the method returns at once and gives no signal
        // when cleanup ends.
        doAsync {
            var db: SQLiteDatabase? = null
            try
            {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()

                /**
                 * 清除所有当前版本不支持的消息
                 */
                var
                cursor = db.rawQuery("SELECT * from messages", null)
                if (cursor?.moveToFirst() == true)
                {
                    while (cursor.isAfterLast.not())
                    {
                        try
                        {
                            // Columns are read by position from SELECT *, so this depends on
                            // message_id being column 0 and the text being column 4 in the table
                            // layout.
                            val message_id = cursor.getString(0)
                            val message = cursor.getString(4)

                            if (!TextUtils.isEmpty(message))
                            {
                                // A case-sensitive substring match, so the marker may appear
                                // anywhere in the text.
                                if (message.contains("<msg>当前版本不支持此功能", false))
                                {
                                    db.delete("messages", "message_id = ?", arrayOf(message_id))
                                }
                            }
                        }
                        catch (e: Exception)
                        {
                            if (Log.isLoggable(loggerTag, Log.INFO))
                            {
                                Log.i(loggerTag,e.toString())
                            }
                        }
                        finally
                        {
                            // Advancing in finally means a row that throws is still passed over,
                            // so the loop cannot spin on that row.
                            cursor.moveToNext()
                        }
                    }

                }
                cursor?.close()


                /**
                 * 清理主消息列表
                 */
                cursor = db.rawQuery("SELECT * from message_threads", null)
                // This pass runs after the message deletions in the same transaction, so a thread
                // whose messages were all marker messages now counts zero and is deleted.
                if (cursor?.moveToFirst() == true)
                {

                    while (cursor.isAfterLast.not())
                    {
                        try
                        {
                            val message_thread_id: String = cursor.getString(0)

                            if (Log.isLoggable(loggerTag, Log.INFO))
                            {
                                Log.i(loggerTag,message_thread_id.toString())
                            }


                            // Each thread gets its own query, so the number of queries grows with
                            // the number of threads.
                            val cursorSub = db.rawQuery("SELECT * from messages WHERE message_thread_id = ?", arrayOf(message_thread_id))

                            if (Log.isLoggable(loggerTag, Log.INFO))
                            {
                                Log.i(loggerTag,cursorSub.count.toString())
                            }
                            /**
                             * 如果会话没有任何消息则删除该会话，否则将最后一条消息设置为已读
                             */
                            val count = cursorSub.count
                            if (count == 0)
                            {
                                db.delete("message_threads", "message_thread_id = ?", arrayOf(message_thread_id))
                            }
                            else
                            {
                                // The row this cursor returns last supplies column 0 as the read
                                // marker; for example, if a thread's rows come back as A, B, C,
                                // then last_read_message_id becomes C.
                                if (cursorSub.moveToLast())
                                {
                                    val value = ContentValues()
                                    value.put("last_read_message_id", cursorSub.getString(0))
                                    db.update("message_threads", value, "message_thread_id = ?", arrayOf(message_thread_id))
                                }
                            }
                            cursorSub.close()
                        }
                        catch (e: Exception)
                        {
                            if (Log.isLoggable(loggerTag, Log.INFO))
                            {
                                Log.i(loggerTag,e.toString())
                            }
                        }
                        finally
                        {
                            cursor.moveToNext()
                        }

                    }
                }
                cursor?.close()

                // Reached only when both passes finish. An exception outside the per-row catches
                // skips this line, so endTransaction rolls back every delete and update.
                db.setTransactionSuccessful()
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                // db stays null if opening the database threw, so there is no transaction to end.
                db?.endTransaction()

            }
        }
    }


    /**
     * 获取已经保存的userid的对应的名称
     */
    fun
    fetchIdentityUserInfo()
    {
        val
        account = Global.accountManager().account

        // A logged-out account returns before any background work is started.
        if (!account.isLoggedIn())
        {
            return
        }

        val
        // Created on the caller's thread, filled on the background thread and read later in
        // uiThread; these steps run one after another, not at the same time.
        userIds = JsonArray()

        doAsync {
            var
            db: SQLiteDatabase? = null
            try
            {
                // The account is read again inside the task, so the database used is that of
                // whichever account is current when the task runs.
                val activeOrDefaultAccount = Global.accountManager().account
                db = activeOrDefaultAccount.databaseHelper.writableDatabase

                db.beginTransaction()

                val
                cursor = db.rawQuery("SELECT * from identities", null)
                if (cursor.moveToFirst())
                {
                    loop_header@ while (cursor.isAfterLast.not())
                    {
                        try
                        {
                            // The user id is read from column 6 and the name from column 2, by
                            // position.
                            val userId: String = cursor.getString(6)
                            val cardName: String = cursor.getString(2)

                            // Only identities without a name have their ids collected.
                            if (TextUtils.isEmpty(cardName))
                            {
                                if (Log.isLoggable(loggerTag, Log.INFO))
                                {
                                    Log.i(loggerTag, "userId --- ${userId}")
                                }


                                val length = userIds.size()
                                var unique = true


                                // A linear scan for duplicates that does not stop early. For
                                // example, rows with ids 5, 7, 5 leave userIds holding "5" and
                                // "7".
                                loop@for (i in 0 until length)
                                {
                                    val string = userIds.get(i).asString
                                    if (string == userId)
                                    {
                                        unique = false
                                    }
                                }

                                if (unique)
                                {
                                    userIds.add(userId)
                                }


                            }
                        }
                        catch (e: Exception)
                        {
                            if (Log.isLoggable(loggerTag, Log.INFO))
                            {
                                Log.i(loggerTag,e.toString())
                            }
                        }
                        finally
                        {
                            cursor.moveToNext()
                        }
                    }
                }

                cursor.close()

                db.setTransactionSuccessful()
            }
            catch (e: Exception)
            {
                if (Log.isLoggable(loggerTag, Log.INFO))
                {
                    Log.i(loggerTag,e.toString())
                }
            }
            finally
            {
                db?.endTransaction()
            }

            // Runs on the main thread after the transaction has ended, even when an exception was
            // caught, so any ids gathered before the failure are still sent.
            uiThread {
                if (Log.isLoggable(loggerTag, Log.INFO))
                {
                    Log.i(loggerTag,userIds.toString())
                }

                // No request is made when nothing was collected.
                if (userIds.size() != 0)
                {
                    val sessionInfo = Global.accountManager().account.info()
                    val groupUrl = sessionInfo.serviceUrl + "/third/profile/"
                    // The full address is serviceUrl + "/third/profile/fetchUsersInfoById".
                    val url = groupUrl + "fetchUsersInfoById"

                    val params = JsonObject()
                    // The token and other values travel in the JSON body.
                    params.add("Id", userIds)
                    params.addProperty("token", Global.accountManager().account.getAuthTokenOrThrow())
                    params.addProperty("needAuditNickname", false)

                    val request = HttpManager.getInstance().newPostRequest()
                    request.setUrl(url)
                    request.setJsonObjectBody(params)
                    // The reply is handed to a new ContactedUsersCallback.
                    request.execute(ContactedUsersCallback())

                }
            }
        }

    }


    // addMessageAttachment calls finish once per call: when the shard id is empty, after a
    // successful write, or after a failed one.
    interface CompletionCallback
    {
        fun finish()
    }


    /**
     * 保存消息附件记录
     */
    fun addMessageAttachment(guid: String,
                             shard_id: String,
                             user_id: Int,
                             callbackI: DatabaseRepairer.CompletionCallback)
    {
        // An empty shard_id reports completion immediately, without the write below.
        if (TextUtils.isEmpty(shard_id))
        {
            // On this path finish runs synchronously on the caller's thread, while the other paths
            // post it to the main thread.
            callbackI.finish()
            return
        }
        doAsync {
            var
            db: SQLiteDatabase? = null
            try
            {

                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()


                val values = ContentValues()
                values.put("guid", guid)
                // The row is linked to no message or thread: message_id, message_thread_id and
                // ordering are written as 0, type as 1 and snippet as empty.
                values.put("message_id", 0)
                values.put("message_thread_id", 0)
                values.put("ordering", 0)
                values.put("shard_id", shard_id)
                values.put("type", 1)
                values.put("user_id", user_id)
                // Both URLs are built from shard_id by CommonUtils.
                values.put("note_store_url", CommonUtils.buildNoteStoreUrl(shard_id))
                values.put("web_prefix_url", CommonUtils.buildShardUrl(shard_id))
                values.put("snippet", "")
                // replace is INSERT OR REPLACE, so if a unique constraint on the table matches
                // these values, the old row is removed and this one is inserted instead of
                // failing.
                db.replace("message_attachments", null, values)

                db.setTransactionSuccessful()

                // The callback is posted to the main thread. The commit itself happens when
                // endTransaction runs in finally.
                uiThread {
                    callbackI.finish()
                }
            }
            catch (e:Exception)
            {
                // A failure also calls finish, so the caller cannot tell a failed write from a
                // successful one.
                uiThread {
                    callbackI.finish()
                }
            }
            finally
            {
                db?.endTransaction()
            }
        }
    }
}
