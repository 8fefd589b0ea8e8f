/*
 * A Dagger factory: each get() call asks its provider for the Application, wraps it in a new
 * ActivityLifecycleTracker, and rejects a null result before returning it.
 */
package com.evernote.util

import android.app.Application

/**
 * Each get() builds a new ActivityLifecycleTracker from the supplied Application.
 */
class ApplicationProviderFactory(
        private val applicationProvider: javax.inject.Provider<Application>
) : dagger.internal.Factory<ActivityLifecycleTracker> {

    override fun get(): ActivityLifecycleTracker = applicationProvider.get().let {
        ActivityLifecycleTracker(it)
    }.also {
        dagger.internal.Preconditions.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method")
    }
}
