/*
 * Cursor-backed Observable source that emits the first column of each row of a raw query as a
 * string, skipping null values.
 */
package com.evernote.android.permission.sharing

import com.evernote.client.AbstractAccount
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class FileNameSource<T : Any>(
        private val account: AbstractAccount,
        private val sql: String,
        private val args: Array<String>
) : ObservableOnSubscribe<T> {

    override fun subscribe(emitter: ObservableEmitter<T>) {
        try {
            account.databaseHelper.writableDatabase.rawQuery(sql, args).use { cursor ->
                if (cursor == null || cursor.count == 0) {
                    return
                }
                while (cursor.moveToNext() && !emitter.isDisposed) {
                    cursor.getString(0)?.let {
                        @Suppress("UNCHECKED_CAST")
                        emitter.onNext(it as T)
                    }
                }
            }
        } catch (t: Throwable) {
            emitter.tryOnError(t)
        } finally {
            // Also runs after the early return on an empty cursor, so no rows means plain
            // completion; after tryOnError the emitter is already terminated, so no completion
            // follows an error.
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }
}
