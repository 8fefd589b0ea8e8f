package app.transmit.transcribe.api

import com.google.gson.JsonObject
import com.obnevio.audiotranscribe.bean.CommonResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The transcription service: submits an audio resource of a synced note (note guid, resource
 * guid, shard, duration) for transcription, with the auth token as the "auth" header.
 */
interface TranscribeApi {

    @POST("third/asr/submitTranscription")
    fun submitTranscription(@Header("auth") auth: String?, @Body params: JsonObject): Observable<CommonResponse>
}
