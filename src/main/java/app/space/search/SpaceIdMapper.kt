/*
 * Hands one space GUID to setActiveByGuid on a fresh VelviTraDao and returns that call's
 * Observable unchanged.
 */
package app.space.search

import app.db.repo.VelviTraDao
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class SpaceIdMapper : Function<String, Observable<Boolean>> {
    override fun apply(spaceGuid: String): Observable<Boolean> {
        return VelviTraDao().setActiveByGuid(spaceGuid)
    }

    companion object {
        val instance = SpaceIdMapper()
    }
}
