package com.evernote.util

import android.app.Application

/**
 * Each get() builds a new ChatEventListener from the supplied Application.
 */
class ApplicationProviderFactory(
        private val applicationProvider: j.a.a<Application>
) : f.c.b<ChatEventListener> {

    override fun get(): ChatEventListener = applicationProvider.get().let {
        ChatEventListener(it)
    }.also {
        // Passes the new listener and its message to the check before it is returned.
        e.s.z.a.a.t(it, "Cannot return null from a non-@Nullable @Provides method")
    }
}
