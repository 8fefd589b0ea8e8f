/*
 * Deletes the rows that the repository's keyClause matches when bound to the single guid, and
 * emits whether any row was removed. A null guid or a provider exception yields false, and
 * completion follows in every case without onError.
 */
package app.db.repo

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class DeleteByGuid(
        private val repository: BaseRepository<*>,
        private val guid: String?
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            if (guid != null) {
                val rowsDeleted = repository.account.noteProvider.delete(
                        repository.contentUri, repository.keyClause, arrayOf(guid))
                emitter.onNext(rowsDeleted > 0)
            } else {
                emitter.onNext(false)
            }
        } catch (e: Exception) {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }
}
