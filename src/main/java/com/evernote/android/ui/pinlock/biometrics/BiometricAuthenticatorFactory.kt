/*
 * Supplies a BiometricAuthenticator to dependency injection and picks the implementation from the
 * running platform version. Each call to get pulls the context, both crypto object factories and
 * the preferences from their providers. It then passes them to the static builder, which Java
 * callers can also use directly. Both factories are requested on every call, although the chosen
 * authenticator uses only one of them.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class BiometricAuthenticatorFactory(
        private val contextProvider: Provider<Context>,
        private val promptFactoryProvider: Provider<FingerprintAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>>,
        private val compatFactoryProvider: Provider<FingerprintAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>,
        private val preferenceProvider: Provider<BiometricsPreferenceInterface>
):Factory<BiometricAuthenticator>
{
    companion object {
        @JvmStatic
        fun createBiometricAuthenticator(context: Context,
                                         cryptoObjectFactory: FingerprintAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>,
                                         cryptoObjectFactoryCompat: FingerprintAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>,
                                         biometricsPreferenceInterface: BiometricsPreferenceInterface): BiometricAuthenticator {
            // On API 28 (P) and above, the framework BiometricPrompt authenticator is built with
            // the framework crypto factory. Below that, the fingerprint compat authenticator uses
            // the compat factory. The not-null check only enforces the injection contract and
            // throws with the given message on null.
            return Preconditions.checkNotNull(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                BiometricPromptAuthenticator(context, cryptoObjectFactory, biometricsPreferenceInterface)
            } else {
                DeviceFingerprintAuthenticator(context, cryptoObjectFactoryCompat, biometricsPreferenceInterface)
            }, "Cannot return null from a non-@Nullable @Provides method")
        }
    }

    override fun get(): BiometricAuthenticator {
        // Every call builds a new authenticator from fresh provider results.
        return createBiometricAuthenticator(contextProvider.get(), promptFactoryProvider.get(), compatFactoryProvider.get(), preferenceProvider.get())
    }

}
