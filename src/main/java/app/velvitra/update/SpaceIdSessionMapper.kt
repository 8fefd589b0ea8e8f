/*
 * Maps a session string to a getSpaceData request for one space. The JSON body has the form
 * {"spaceId": id}, and the session is passed as the first argument.
 */
package app.velvitra.update

import e.s.q.client.RetrofitClient
import com.google.gson.JsonObject
import io.reactivex.functions.Function

internal class SpaceIdSessionMapper(private val spaceId: String) : Function<Any, Any>
{
    override fun apply(t: Any): Any 
    {
        // The input must be the session String; anything else makes the cast throw.
        val session = t as String
        val builder = JsonObject()
        builder.addProperty("spaceId", spaceId)
        return RetrofitClient.getInstance().apiService.getSpaceData(
            session,
            builder
        )
    }
}
