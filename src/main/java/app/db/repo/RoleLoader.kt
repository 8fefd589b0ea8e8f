/*
 * Reads the role column of the first row that matches both spaceId and userId, then emits it as an
 * Int followed by completion. It emits -1 when no row matches, when the cursor is null or when the
 * query throws, and the cursor is closed in every case.
 */
package app.db.repo

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class RoleLoader internal constructor(
        private val spaceId: String?,
        private val repository: SpaceMemberRepository,
        private val userId: String?
) : ObservableOnSubscribe<Int> {
    override fun subscribe(d: ObservableEmitter<Int>) {
        var role = -1
        var cursor: Cursor? = null

        try {
            cursor = repository.account.notebookProvider.query(
                    repository.contentUri,
                    arrayOf("role"),
                    "space_id=? AND user_id=?",
                    arrayOf(spaceId, userId),
                    null)

            if (cursor != null && cursor.moveToNext()) {
                role = cursor.getInt(cursor.getColumnIndex("role"))
            }
        } catch (e: Exception) {
            // no-op
        } finally {
            cursor?.close()
        }

        d.onNext(role)
        d.onComplete()
    }
}
