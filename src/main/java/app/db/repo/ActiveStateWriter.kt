package app.db.repo

import android.content.ContentValues
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Updates the `is_active` flag of the rows matched by the repository's key
// clause and `guid`. The caller decides whether the rows become active or
// inactive.
internal class ActiveStateWriter(
        private val repository: BaseRepository<*>,
        private val active: Boolean,
        private val guid: String
) : ObservableOnSubscribe<Boolean> {
    /**
     * Failures never reach onError: a provider exception becomes false, so downstream flatMaps
     * never see an error from this writer.
     */
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            val values = ContentValues()
            values.put("is_active", if (active) 1 else 0)
            val count = repository.account.syncStateProvider.update(
                    repository.contentUri, values, repository.keyClause, arrayOf(guid))
            // The update count is reduced to a flag; zero matched rows and a failed update both
            // emit false.
            emitter.onNext(count > 0)
        } catch (e: Exception) {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }
}
