/*
 * Deletes every row whose space_notebook_guid equals the given guid and emits whether at least one
 * row was removed. Provider exceptions become false rather than onError, and completion follows
 * either way.
 */
package app.db.repo

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SpaceNotebookCheck internal constructor(
        private val guid: String,
        private val repository: VelviTraNoteRepository) : ObservableOnSubscribe<Boolean> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            val rowsDeleted = repository.account.noteProvider.delete(repository.contentUri,
                    "space_notebook_guid=?", arrayOf(guid))

            emitter.onNext(rowsDeleted > 0)
        } catch (e: Exception) {
            emitter.onNext(false)
        }

        emitter.onComplete()
    }
}
