/*
 * Creates a Retrofit client whose base URL keeps only the scheme, host and port of the provided
 * Uri, using the injected OkHttp client, converter and RxJava2 call adapter.
 */
package com.evernote.sync.uri

import android.net.Uri
import com.evernote.di.context.OkHttpClientFactory
import com.evernote.di.core.module.singleton.DefaultResponseBodyConverterFactory
import app.inject.Factory
import javax.inject.Provider
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitFactory(
    private val uriProvider: Provider<Uri>,
    private val rxCallAdapterFactoryProvider: Provider<RxJava2CallAdapterFactory>,
    private val converterFactoryProvider: Provider<DefaultResponseBodyConverterFactory>,
    private val okHttpCreatorProvider: Provider<OkHttpClientFactory>
) : Factory<Retrofit> {

    override fun get(): Retrofit {
        val fullUri = uriProvider.get()
        val rxJava2CallAdapterFactory = rxCallAdapterFactoryProvider.get()
        val converterFactory = converterFactoryProvider.get()
        val okHttpCreator = okHttpCreatorProvider.get()
        val builder = Retrofit.Builder()
        builder.baseUrl("${fullUri.scheme}://${fullUri.host}${if (fullUri.port != -1) ":${fullUri.port}" else ""}/")
        builder.client(okHttpCreator.createClient())
        builder.addConverterFactory(converterFactory)
        builder.addCallAdapterFactory(rxJava2CallAdapterFactory)
        return builder.build()
    }
}
