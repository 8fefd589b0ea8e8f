/*
 * Runs in an Anko async block to store one received websocket message in the current account's
 * websocket table, then reports the outcome on the UI thread. The row is written with replace, so
 * a message whose id already exists overwrites the old row, and data is stored as its Gson JSON
 * text.
 */
package app.websocket.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.AppLocator as Global
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 插入信息
 */
internal class InsertWebSocketAction(
        private val bean: WebSocketReceiveBean,
        private val insertCallback: WebSocketStore.ActionCallback?) : (AnkoAsyncContext<WebSocketStore>) -> Unit {

    override fun invoke(receiver: AnkoAsyncContext<WebSocketStore>) {
        var writableDatabase: SQLiteDatabase? = null
        try {
            val info = Global.accountManager().account
            val accountInfo = info.databaseHelper
            writableDatabase = accountInfo.writableDatabase

            // Started only after the database was obtained; if obtaining it throws,
            // writableDatabase stays null and endTransaction is skipped.
            writableDatabase.beginTransaction()

            val cvs = ContentValues()
            cvs.put("id", bean.id)
            cvs.put("type", bean.type)
            cvs.put("data", Gson().toJson(bean.data))
            // replace returns -1 on error; throwing sends control to the catch, where ending
            // without setTransactionSuccessful rolls the transaction back.
            if (writableDatabase.replace("websocket", null, cvs) == -1L) {
                throw IllegalStateException("websocket row not stored")
            }
            writableDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            try {
                e.printStackTrace()
            } finally {
                // Placed in finally so the transaction is ended even if logging throws.
                writableDatabase?.endTransaction()
            }
            insertCallback?.let { callback ->
                receiver.uiThread { callback.onFailure() }
            }
            return
        }
        // Success is posted only after endTransaction commits, so the row is visible to the UI.
        try {
            // A failure while committing is reported to the callback as a failure.
            writableDatabase?.endTransaction()
        } catch (e: Throwable) {
            e.printStackTrace()
            insertCallback?.let { callback ->
                receiver.uiThread { callback.onFailure() }
            }
            return
        }
        insertCallback?.let { callback ->
            receiver.uiThread { callback.onSuccess() }
        }
    }
}
