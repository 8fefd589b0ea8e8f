/*
 * Emits the int in column 0 of each row of a raw SQL query run on the account's writable database,
 * then completes. Failures while opening or reading go to the emitter as errors.
 */
package app.db.query

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RawQuerySource(private val account: AbstractAccount,
                     private val sql: String): ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val db: SQLiteDatabase
        val cursor: Cursor?

        try {
            // If the database cannot be opened or the query fails, the error is reported and
            // subscribe returns before any cursor exists.
            db = account.databaseHelper.writableDatabase
            cursor = db.rawQuery(sql, arrayOf())
        } catch (thr: Throwable) {
            fail(emitter, thr)
            return
        }

        try {
            cursor.use {
                if (it != null && it.count != 0) {
                    // Reading stops early once the subscriber disposes, and use still closes the
                    // cursor.
                    while (it.moveToNext() && !emitter.isDisposed) {
                        emitter.onNext(it.getInt(0))
                    }
                }
            }
        } catch (thr: Throwable) {
            fail(emitter, thr)
            return
        }

        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }

    private fun fail(emitter: ObservableEmitter<Int>, thr: Throwable) {
        try {
            // tryOnError does not send the error to RxJavaPlugins if the subscriber has already
            // disposed.
            emitter.tryOnError(thr)
        } finally {
            if (!emitter.isDisposed) emitter.onComplete()
        }
    }
}
