/*
 * Runs fingerprint authentication through FingerprintManagerCompat as an RxJava Observable, using
 * a crypto object and cancellation signal made by the factory passed in. Each subscription loads
 * the existing key, starts the request on the io scheduler and hands events to an
 * AuthenticationCallback along with the start time. Disposing the subscription cancels the signal.
 * Errors are turned into an emitted AuthResult by AuthErrorMapper's mapper instead of reaching the
 * subscriber as errors.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

private typealias Factory = FingerprintAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>

internal class DeviceFingerprintAuthenticator(
        context: Context,
        cryptoObjectFactory: Factory,
        biometricsPreferenceInterface: BiometricsPreferenceInterface
) : FingerprintAuthenticator<FingerprintManagerCompat.CryptoObject, CancellationSignal>(context, cryptoObjectFactory, biometricsPreferenceInterface) {

    override fun authenticate(): Observable<BiometricAuthenticator.AuthResult> {
        return Observable.create<BiometricAuthenticator.AuthResult> { emitter ->
            val cryptoObject = cryptoObjectFactory.create(false)

            val cancellationSignal = cryptoObjectFactory.createCancellationSignal()
            // Ties the subscription's disposal to the signal so that unsubscribing stops the
            // pending sensor request.
            emitter.setCancellable(CancellationSignalCanceller(cancellationSignal))

            // Taken just before authenticate starts, so the callback can measure time from the
            // first attempt.
            val fingerprintFirstTryTime = System.currentTimeMillis()

            fingerprintManager.authenticate(cryptoObject,
                    0,
                    cancellationSignal,
                    AuthenticationCallback(fingerprintFirstTryTime, emitter),
                    null)
        }.subscribeOn(Schedulers.io()).onErrorReturn(AuthErrorMapper.getMapper())
    }

    // Always reports not locked out, whatever has happened in earlier attempts.
    override fun isLockedOut() = false


    private class CancellationSignalCanceller(val cancellationSignal: CancellationSignal) : io.reactivex.functions.Cancellable {
        override fun cancel() {
            // Skips the call when the signal is already cancelled, so disposing after a cancel
            // does nothing.
            if (!cancellationSignal.isCanceled) {
                cancellationSignal.cancel()
            }
        }
    }

    class FingerprintCryptoObjectFactory : FingerprintAuthenticator.AbstractCryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>() {

        override fun create(createNewKey: Boolean): FingerprintManagerCompat.CryptoObject {
            // Wraps the cipher from the base factory; authenticate passes false so the stored key
            // is reused unless loading it fails.
            return FingerprintManagerCompat.CryptoObject(createCipher(createNewKey))
        }

        override fun createCancellationSignal(): CancellationSignal {
            return CancellationSignal()
        }
    }
}
