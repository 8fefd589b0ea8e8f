/*
 * Loads notebooks from the notebook content provider for one subscriber, filtered by the is_active
 * flag and optionally by space id, and emits them as one list with the newest update first. Rows
 * that VelviTraNotebook.fromCursor cannot map are skipped.
 */
package app.db.repo

import android.database.Cursor
import app.velvitra.model.VelviTraNotebook
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ActiveNotebookQuery(private val dao: SpaceNotebookDao, private val activeOnly: Boolean, private val spaceId: String?) : ObservableOnSubscribe<List<VelviTraNotebook>> {
    override fun subscribe(emitter: ObservableEmitter<List<VelviTraNotebook>>) {
        val items = ArrayList<VelviTraNotebook>()
        var c: Cursor? = null
        try {
            // With activeOnly true and spaceId "s1", args become ["1", "s1"] for the
            // two-placeholder selection; a null spaceId leaves just ["1"].
            var args: Array<String?> = arrayOf((if (activeOnly) 1 else 0).toString())
            val sel: String = when (spaceId) {
                null -> "is_active=?"
                else -> {
                    args += spaceId
                    "is_active=? AND space_id=?"
                }
            }
            c = dao.account.notebookProvider.query(dao.contentUri, null, sel, args, "update_time DESC")
            c?.let { cursor ->
                while (cursor.moveToNext()) {
                    val item = VelviTraNotebook.fromCursor(cursor)
                    if (item != null) {
                        items.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            // Returning here means a failed query emits only the error, never a list; finally
            // still closes the cursor before the return.
            emitter.onError(e)
            return
        } finally {
            c?.close()
        }

        emitter.onNext(items)
        emitter.onComplete()
    }
}
