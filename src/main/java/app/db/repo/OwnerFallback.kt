/*
 * Applied to an ownership result: when the user is not the owner, the item is deleted through the
 * repository and that delete's result is emitted. When the user is the owner, the earlier
 * operationResult passes through unchanged.
 */
package app.db.repo

import app.velvitra.model.VelviTraRecord
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class OwnerFallback<M : VelviTraRecord> internal constructor(
        private val repository: BaseRepository<M>,
        private val item: M?,
        private val operationResult: Boolean) : Function<Boolean, Observable<Boolean>> {
    override fun apply(isOwner: Boolean): Observable<Boolean> {
        return if (!isOwner)
            repository.deleteItem(item)
        else
            Observable.just(operationResult)
    }
}
