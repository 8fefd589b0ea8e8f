package app.websocket.store

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.AppLocator as Global
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketReceiveBean.Data
import java.util.ArrayList
import java.util.concurrent.Future
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

/**
 * 类描述：实现一个轻量的WebSocket接口数据存储
 */
object WebSocketStore: AnkoLogger {

    fun saveMessage(bean: WebSocketReceiveBean) {
        doAsync(task = InsertWebSocketAction(bean, null))
    }


    @SuppressLint("Recycle")
    fun loadRecent(callbackI: LoadCallback) {
        doAsync {
            val arrList = ArrayList<WebSocketReceiveBean>()
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val cursor = db.rawQuery("SELECT * from websocket", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val bean = WebSocketReceiveBean()
                            bean.id = cursor.getString(0)
                            bean.type = cursor.getString(1)
                            bean.data = Gson().fromJson(cursor.getString(2), Data::class.java)
                            val endTime = System.currentTimeMillis() - 182 * 24 * 60 * 60 * 1000L
                            if (java.lang.Long.parseLong(bean.getData().getTime()) > endTime) {//只保留182天内的
                                arrList.add(bean)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }

            uiThread {
                arrList.reverse()
                callbackI.onLoaded(arrList)
            }
        }
    }

    @SuppressLint("Recycle")
    fun countUnread(callbackI: CountCallback): Future<Unit> {
        return doAsync {
            var unreadCount = 0
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val cursor = db.rawQuery("SELECT * from websocket", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val bean = WebSocketReceiveBean()
                            bean.id = cursor.getString(0)
                            bean.type = cursor.getString(1)
                            bean.data = Gson().fromJson(cursor.getString(2), Data::class.java)
                            val endTime = System.currentTimeMillis() - 182 * 24 * 60 * 60 * 1000L
                            if (java.lang.Long.parseLong(bean.getData().getTime()) > endTime) {//只统计182天内的
                                if (!bean.data.isRead) {
                                    unreadCount++
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }


            uiThread {
                callbackI.onCount(unreadCount)
            }
        }
    }

    /**
     * 更新指定消息的agree字段并标记为已读
     * @param id 消息id
     * @param agree 写入的agree值
     */
    @SuppressLint("Recycle")
    fun markAgreed(id: String, agree: String, callback: ActionCallback) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val cursor = db.rawQuery("SELECT * from websocket WHERE id = ?", arrayOf(id))
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val type = cursor.getString(1)
                            val data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java) as WebSocketReceiveBean.Data
                            data.agree = agree
                            data.isRead = true
                            val values = ContentValues();
                            values.put("id", id);
                            values.put("type", type);
                            values.put("data", Gson().toJson(data))
                            db.update("websocket", values, "id =?", arrayOf(id))
                        } catch (e: Exception) {
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                info { e.toString() }
            } finally {
                db?.endTransaction()
            }

            uiThread {
                callback.onSuccess()
            }
        }

    }

    @SuppressLint("Recycle")
    fun markAllRead(callback: ActionCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val cursor = db.rawQuery("SELECT * from websocket", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val id = cursor.getString(0)
                            val type = cursor.getString(1)
                            val data = Gson().fromJson(cursor.getString(2), Data::class.java)
                            if (!data.isRead) {
                                data.isRead = true
                                val values = ContentValues()
                                values.put("id", id)
                                values.put("type", type)
                                values.put("data", Gson().toJson(data))
                                db.update("websocket", values, "id = ?", arrayOf(id))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }

            uiThread {
                callback?.onSuccess()
            }
        }
    }

    @SuppressLint("Recycle")
    fun markRead(id: String, callback: ActionCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val cursor = db.rawQuery("SELECT * from websocket WHERE id = ?", arrayOf(id))
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val type = cursor.getString(1)
                            val webSocketReceiveBeanData = Gson().fromJson(cursor.getString(2), Data::class.java) as Data
                            webSocketReceiveBeanData.isRead = true
                            val result = Gson().toJson(webSocketReceiveBeanData)
                            info { result }
                            val values = ContentValues()
                            values.put("id", id)
                            values.put("type", type)
                            values.put("data", result)
                            db.update("websocket", values, "id =?", arrayOf(id))
                        } catch (e: Exception) {
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                info { e.toString() }
            } finally {
                db?.endTransaction()
            }

            uiThread {
                callback?.onSuccess()
            }
        }

    }

    interface LoadCallback {
        fun onLoaded(beans: ArrayList<WebSocketReceiveBean>)
    }

    interface CountCallback {
        fun onCount(count: Int)
    }

    interface ActionCallback {
        fun onSuccess()
        fun onFailure()
    }
}
