/*
 * Each call to get asks the account provider for an account and returns that account's
 * messageUtil.
 */
package com.evernote.client

import com.evernote.messaging.MessageUtil
import app.inject.Factory
import javax.inject.Provider

class MessageUtilProvider(private val accountProvider: Provider<AbstractAccount>)
    : Factory<MessageUtil> {

    override fun get(): MessageUtil {
        val account = accountProvider.get()
        return account.messageUtil
    }
}
