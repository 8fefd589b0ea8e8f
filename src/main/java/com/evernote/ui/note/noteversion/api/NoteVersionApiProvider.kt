/*
 * Builds one Retrofit NoteVersionApi on first use and caches it for later calls. The OkHttp client
 * has 60-second connect, read and write timeouts, and the base URL is the session's service URL.
 */
package com.evernote.ui.note.noteversion.api

import com.evernote.util.AppLocator as GlobalServices
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NoteVersionApiProvider {

    private var apiInstance: NoteVersionApi? = null


    fun getApi(): NoteVersionApi {
        // An instance is built only on a call made while the account is logged in, and later calls
        // reuse it with the base URL read at that time. The first call therefore needs a logged-in
        // account, since the final !! requires an instance.
        if (apiInstance == null) {
            val account = GlobalServices.accountManager().account
            if (account.isLoggedIn()) {
                val netBuilder = OkHttpClient.Builder()
                netBuilder.connectTimeout(60_000, TimeUnit.MILLISECONDS)
                netBuilder.readTimeout(60_000, TimeUnit.MILLISECONDS)
                netBuilder.writeTimeout(60_000, TimeUnit.MILLISECONDS)
                val client = netBuilder.build()

                val serviceUrl = GlobalServices.accountManager().account.sessionInfo.serviceUrl

                val builder = Retrofit.Builder()
                builder.client(client)
                builder.addConverterFactory(GsonConverterFactory.create())
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                builder.baseUrl(serviceUrl)
                val retrofit = builder.build()
                apiInstance = retrofit.create(NoteVersionApi::class.java)
            }
        }

        return apiInstance!!
    }
}
