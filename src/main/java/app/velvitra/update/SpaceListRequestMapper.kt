package app.velvitra.update

import android.util.Log
import e.s.q.client.RetrofitClient
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.functions.Function

/**
 * Turns a (session, client space guids) pair, as made by SessionGuidsZipper, into a getSpaceList
 * request. The body lists the guids under clientSpaceIds.
 */
internal class SpaceListRequestMapper(private val manager: VelviTraRepository) : Function<Any, Any>
{
    private val TAG: String
        get() = manager.loggerTag

    override fun apply(t: Any): Any {
        // Generic types are erased, so only the Pair cast is checked here; a wrong element type
        // fails later when it is read.
        val sessionPair = t as Pair<String, List<String>>
        val sessionStr = sessionPair.first
        val guids = sessionPair.second
        val params = JsonObject().apply {
            add("clientSpaceIds", JsonArray().apply {
                // Guids keep their list order and duplicates stay. For example, ["g1","g2"]
                // becomes {"clientSpaceIds":["g1","g2"]}, and an empty list sends an empty array.
                for (i in guids.indices) {
                    add(guids[i])
                }
            })
        }
        if (Log.isLoggable(TAG, Log.INFO)) {
            // The INFO log marks that getSpaceList is about to be called.
            Log.i(TAG, "调用getSpaceList接口")
        }
        return RetrofitClient.getInstance().apiService.getSpaceList(
            sessionStr,
            params
        )
    }
}
