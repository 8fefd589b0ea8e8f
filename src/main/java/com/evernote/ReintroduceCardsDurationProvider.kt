package com.evernote

import app.inject.Factory
import dagger.internal.Preconditions

/**
 * create() returns this object, and get() returns Pref.REINTRODUCE_CARDS_DURATION itself, typed as
 * Any.
 */
object ReintroduceCardsDurationProvider : Factory<Any> {
    @JvmStatic
    fun create(): ReintroduceCardsDurationProvider = this

    override fun get(): Any = Preconditions.checkNotNull(Pref.REINTRODUCE_CARDS_DURATION, "Cannot return null from a non-@Nullable @Provides method")
}
