package com.evernote

import app.inject.Factory
import dagger.internal.Preconditions

/**
 * create() returns this object, and get() returns AppPrefs.reintroduceCardsDuration itself, typed as
 * Any.
 */
object ReintroduceCardsDurationProvider : Factory<Any> {
    @JvmStatic
    fun create(): ReintroduceCardsDurationProvider = this

    override fun get(): Any = Preconditions.checkNotNull(AppPrefs.reintroduceCardsDuration, "Cannot return null from a non-@Nullable @Provides method")
}
