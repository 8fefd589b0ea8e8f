/*
 * Maps a token into the getSpaceData API call for spaceId. The JSON body holds spaceId and the
 * update count the repository currently has for that space, read at the moment the request is
 * built.
 */
package app.velvitra.update

import e.s.q.client.RetrofitClient
import com.google.gson.JsonObject

internal class LoadSpaceNotebooksRequest(private val spaceId: String): io.reactivex.functions.Function<Any, io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean>> {
    override fun apply(token: Any): io.reactivex.Observable<com.obnevio.retrofit.bean.velvitra.UpdateDataBean> {
        // The incoming value must be a String; anything else makes the cast throw
        // ClassCastException.
        val s = token as String
        val builder = JsonObject()
        builder.addProperty("spaceId", spaceId)
        if (VelviTraRepository.instance == null) {
            synchronized(VelviTraRepository::class.java) {
                if (VelviTraRepository.instance == null) {
                    VelviTraRepository.instance = VelviTraRepository()
                }
            }
        }
        val repo = VelviTraRepository.instance!!
        builder.addProperty("updateCount", repo.getSpaceUpdateCount(spaceId))
        return RetrofitClient.getInstance().apiService.getSpaceData(s, builder)
    }
}
