/*
 * Each call to get asks the account provider for an account and returns that account's
 * linkedNoteProvider as the FileHelper.
 */
package com.evernote.client

import com.evernote.provider.FileHelper
import app.inject.Factory
import javax.inject.Provider

class FileHelperProvider(private val accountProvider: Provider<AbstractAccount>)
    : Factory<FileHelper> {

    override fun get(): FileHelper {
        val account = accountProvider.get()
        return account.linkedNoteProvider
    }
}
