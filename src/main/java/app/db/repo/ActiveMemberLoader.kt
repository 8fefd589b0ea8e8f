/*
 * Loads the rows whose is_active column equals the requested flag, newest update_time first, and
 * emits them as one list followed by completion. Any failure while querying or reading goes to
 * onError instead, and the cursor is closed on both paths.
 */
package app.db.repo

import android.database.Cursor
import app.velvitra.model.VelviTra
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ActiveMemberLoader internal constructor(
        private val repository: VelviTraDao,
        private val active: Boolean) : ObservableOnSubscribe<List<VelviTra>> {

    @Throws(Exception::class)
    override fun subscribe(d: ObservableEmitter<List<VelviTra>>) {
        val list = ArrayList<VelviTra>()
        var cursor: Cursor? = null

        try {
            cursor = repository.account.notebookProvider.query(
                    repository.contentUri,
                    null,
                    "is_active=?",
                    arrayOf((if (active) 1 else 0).toString()),
                    "update_time DESC")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val space = VelviTra.fromCursor(cursor)
                    // Rows that fromCursor maps to null are skipped, so the list may hold fewer
                    // entries than the cursor has rows.
                    if (space != null) {
                        list.add(space)
                    }
                }
            }
        } catch (e: Exception) {
            d.onError(e)
            return
        } finally {
            cursor?.close()
        }

        d.onNext(list)
        d.onComplete()
    }
}
