package app.velvitra.update

import android.text.TextUtils
import e.s.q.client.RetrofitClient
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.functions.Function

/**
 * Maps a session string to a getSpaceData request for several spaces, sending the ids under a JSON
 * array named spaceIds.
 */
internal class SpaceIdsSessionMapper(private val spaceIds: Array<String>) : Function<Any, Any>
{
    override fun apply(t: Any): Any
    {
        val session = t as String

        val builder = JsonObject()
        val spaceIdParams = JsonArray()
        for (i in spaceIds.indices)
        {
            // Null or empty ids are skipped. For example, ["a", "", "b"] sends
            // {"spaceIds":["a","b"]}, and an array of only empty ids sends an empty list.
            if (!TextUtils.isEmpty(spaceIds[i])) spaceIdParams.add(spaceIds[i])
        }
        builder.add("spaceIds", spaceIdParams)
        return RetrofitClient.getInstance().apiService.getSpaceData(
                session,
                builder)
    }
}
