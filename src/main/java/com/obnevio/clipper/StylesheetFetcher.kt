/*
 * Performs one blocking GET for a stylesheet URL and emits the response, still open, to the
 * subscriber. Any failure, including a malformed URL, is emitted as an error after its stack trace
 * is printed.
 */
package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class StylesheetFetcher(private val url: String, private val client: OkHttpClient) : SingleOnSubscribe<Response> {

    override fun subscribe(it: SingleEmitter<Response>) {
        try {
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            it.onSuccess(response)
        } catch (e: Exception) {
            e.printStackTrace()
            it.onError(e)
        }
    }
}
