/*
 * Retrofit description of the version-list request. Shard id, note guid, offset timestamp and page
 * size fill the URL path, auth and account type go in headers, and the raw body is returned for
 * manual Gson parsing.
 */
package com.evernote.ui.note.noteversion.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface NoteVersionApi {
    @Headers("Content-Type: application/json")
    @GET("/third/rte/version/list/{shardID}/{guid}/offset/{timestamp}/limit/{pageSize}")
    fun getVersionList(
        @Path("shardID") shardID: String,
        @Path("guid") guid: String,
        @Path("timestamp") timestamp: Long,
        @Path("pageSize") pageSize: Int,
        @Header("auth") auth: String,
        @Header("yxbj-account-type") type: Int
    ): Call<ResponseBody>

    companion object {

    }

}
