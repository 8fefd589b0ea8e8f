/*
 * Provides a BiometricsHandler for injection, wrapping whatever authenticator the provider
 * returns, so each get call creates a new handler.
 */
package com.evernote.android.ui.pinlock.biometrics

import com.evernote.shared.lock.biometrics.BiometricsHandler
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class BiometricsHandlerFactory(private val authenticatorProvider: Provider<BiometricAuthenticator>): Factory<BiometricsHandler> {
    override fun get(): BiometricsHandler{
        return Preconditions.checkNotNull(BiometricsHandler(authenticatorProvider.get()), "Cannot return null from a non-@Nullable @Provides method")
    }
}
