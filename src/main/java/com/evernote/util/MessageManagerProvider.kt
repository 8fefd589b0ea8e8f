/*
 * A factory whose get returns the MessageManager singleton and throws a NullPointerException when
 * that singleton is null; getInstance hands out one shared factory.
 */
package com.evernote.util

import com.evernote.messages.MessageManager

class MessageManagerProvider : dagger.internal.Factory<Any?> {

    override fun get(): Any? {
        return MessageManager.getInstance()
                ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    companion object {
        private val INSTANCE = MessageManagerProvider()

        fun getInstance(): MessageManagerProvider {
            return INSTANCE
        }
    }
}
