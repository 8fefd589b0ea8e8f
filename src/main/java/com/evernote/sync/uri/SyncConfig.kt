/*
 * Retrofit interface that GETs a path given per call and returns the converted body as a String.
 */
package com.evernote.sync.uri

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface SyncConfig {
    @GET
    fun resolveCeUrl(@Url path: String): Single<String>
}
