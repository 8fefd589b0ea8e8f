package app.velvitra.update

import e.s.q.client.RetrofitClient
import com.google.gson.JsonObject

/**
 * Maps a session token to the space-updates request for spaceId, sending the repository's current
 * update count.
 */
internal class SessionTokenMapper(private val spaceId: String): io.reactivex.functions.Function<Any, Any> {
    override fun apply(token: Any): Any {
        // The token must be a non-null String, or the cast throws.
        val s = token as String
        val builder = JsonObject()
        builder.addProperty("spaceId", spaceId)
        if (VelviTraRepository.instance == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.instance = VelviTraRepository()
            }
        }
        val repo = VelviTraRepository.instance!!
        // The count is read when the request is built, so it reflects updates applied before this
        // point.
        builder.addProperty("updateCount", repo.getUpdateCount(spaceId))
        return RetrofitClient.getInstance().apiService.getSpaceUpdates(s, builder)
    }
}
