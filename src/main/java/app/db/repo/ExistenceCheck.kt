package app.db.repo

import app.velvitra.model.VelviTraRecord
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Inserts the item's content values into the repository and emits whether
// the insert returned a result.
internal class ExistenceCheck(
        private val item: VelviTraRecord,
        private val repository: BaseRepository<*>
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            // A failed insert and a null result URI both emit false, so false does not tell the
            // caller which of the two happened.
            val existing = repository.account.syncStateProvider.insert(
                    repository.contentUri, item.toContentValues())
            // A non-null URI means the provider accepted the row; it does not mean the row existed
            // before.
            emitter.onNext(existing != null)
        } catch (e: Exception) {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }
}
