/*
 * Builds a new UserStoreClient on each get call from the account the provider returns, using that
 * account's user store URL and a temp directory chosen by its user id.
 */
package com.evernote.client

import com.evernote.auth.UserStoreClient
import com.evernote.render.EvernoteStoreUtils
import com.evernote.util.StoragePaths
import app.inject.Factory
import java.io.File
import javax.inject.Provider

class UserStoreClientProvider(
        private val accountProvider: Provider<AbstractAccount>,
        private val fileSupportProvider: Provider<StoragePaths>)
    : Factory<UserStoreClient> {

    override fun get(): UserStoreClient {
        val account = accountProvider.get()
        val fileSupport = fileSupportProvider.get()
        val sessionInfo = account.info()
        // Both providers are queried again on every call, so the client follows whichever account
        // they return.
        return EvernoteStoreUtils.createDefaultUserStoreClient(
                sessionInfo.userStoreUrl,
                File(fileSupport.getTempDir(account.userId)))
    }
}
