/*
 * Builds the SyncConfig HTTP interface from a freshly provided Retrofit instance on each get().
 */
package com.evernote.sync.uri

import app.inject.Factory
import javax.inject.Provider
import retrofit2.Retrofit

class CeUrlResolverApiFactory(
    private val retrofitProvider: Provider<Retrofit>
) : Factory<SyncConfig> {

    override fun get(): SyncConfig {
        val retrofit = retrofitProvider.get()
        return retrofit.create(SyncConfig::class.java)
    }
}
