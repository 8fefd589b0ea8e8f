/*
 * Creates the websocket message table, keyed by a 36-character id, during a database upgrade; any
 * version below 128 throws instead.
 */
package app.websocket.store

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object WebSocketTable: AnkoLogger {
    @Throws(SQLException::class)
    fun upgradeTable(db: SQLiteDatabase, tableName: String, version: Int) {
        if (version < 128) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }
        val sb = StringBuilder()
        // On the empty builder this replace simply sets the opening text.
        sb.replace(0, sb.length, "CREATE TABLE IF NOT EXISTS ")
        // IF NOT EXISTS leaves an existing table and its rows untouched when the upgrade runs
        // again.
        sb.append("$tableName (id VARCHAR (36) NOT NULL PRIMARY KEY, " +
                "type VARCHAR (36) DEFAULT (''), " +
                "data  VARCHAR (4096) DEFAULT (''));")
        val statement = sb.toString()
        info { statement }
        db.execSQL(statement)
    }
}
