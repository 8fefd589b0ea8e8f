/*
 * Runs one biometric authentication through the platform BiometricPrompt and exposes the outcome
 * as an Observable. Each subscription creates its own crypto object, prompt and cancellation
 * signal, so nothing is shared between subscriptions. Disposing the subscription cancels the
 * signal. Pressing the prompt's negative button installs a cancellable that closes the dialog. The
 * nested crypto factory and prompt provider supply these pieces, so authenticate only wires the
 * framework callbacks to the emitter.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

@RequiresApi(28)
class BiometricPromptAuthenticator(
    context:Context,
    cryptoObjectFactory:FingerprintAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>
    ,
    biometricsPreferenceInterface:BiometricsPreferenceInterface)
                : FingerprintAuthenticator<BiometricPrompt.CryptoObject,CancellationSignal>(context,cryptoObjectFactory,biometricsPreferenceInterface)
{

    private val promptProvider: PromptProvider = DefaultPromptProvider()

    override fun authenticate(): Observable<BiometricAuthenticator.AuthResult> =
            Observable
                    .create(ObservableOnSubscribe<BiometricAuthenticator.AuthResult> { emitter ->
                        val cryptoObject = cryptoObjectFactory.create(false) as BiometricPrompt.CryptoObject

                        // This callback runs only when the negative button is clicked. It replaces
                        // the emitter's cancellable, and RxJava cancels the replaced one, so the
                        // cancellation signal registered below is cancelled at that moment.
                        var prompt = promptProvider.createPrompt(context) { dialog ->
                            emitter.setCancellable {
                                dialog?.cancel()
                            }
                        }

                        // Reference time for the lockout timing check in onAuthenticationError.
                        val startTime = System.currentTimeMillis()

                        val cancellationSignal = cryptoObjectFactory.createCancellationSignal() as CancellationSignal

                        // Registered at subscribe time so that disposing the observable stops a
                        // pending authentication. The isCanceled check avoids cancelling the
                        // signal twice.
                        emitter.setCancellable {
                            if (!cancellationSignal.isCanceled) cancellationSignal.cancel()
                        }

                        prompt.authenticate(cryptoObject, cancellationSignal, context.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                                    emitter.onComplete()
                                }

                                // A lockout reported within 200 ms of starting counts as too many failed attempts
                                emitter.onNext(
                                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT && System.currentTimeMillis() - startTime < 200) {
                                            // Example: a lockout error 150 ms after start maps to
                                            // FAILED_TOO_OFTEN. The same error at 500 ms, or any
                                            // other error code at any time, maps to
                                            // NOT_RECOGNIZED.
                                            BiometricAuthenticator.FingerprintError.FAILED_TOO_OFTEN
                                        } else {
                                            BiometricAuthenticator.FingerprintError.NOT_RECOGNIZED
                                        })
                                emitter.onComplete()
                            }

                            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                                emitter.onNext(BiometricAuthenticator.Success)
                                emitter.onComplete()
                            }

                            // A single unrecognized attempt is ignored. The prompt stays open and
                            // the observable keeps waiting for success or a terminal error.
                            override fun onAuthenticationFailed() {
                            }

                            // Help hints are ignored and produce no emission.
                            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                            }
                        })
                    })

    override fun isLockedOut(): Boolean {
        return true
    }


    /**
     * Wraps the cipher built by the shared abstract factory in a framework crypto object, and
     * creates a fresh framework cancellation signal on each call.
     */
    class PromptCryptoObjectFactory : FingerprintAuthenticator.AbstractCryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>() {
        override fun create(generateKey: Boolean): BiometricPrompt.CryptoObject =
                BiometricPrompt.CryptoObject(createCipher(generateKey))

        override fun createCancellationSignal(): CancellationSignal = CancellationSignal()
    }

    /**
     * Builds the BiometricPrompt. The callback receives the dialog interface when the negative
     * button is clicked.
     */
    interface PromptProvider{
        fun createPrompt(context: Context, negativeCallback: (dialogInterface: DialogInterface?) -> Unit): BiometricPrompt
    }

    private class DefaultPromptProvider:PromptProvider{
        /**
         * The title and the negative button label come from string resources. The click listener
         * runs on the main executor and forwards the dialog to the callback.
         */
        @RequiresApi(28)
        override fun createPrompt(context: Context, negativeCallback: (dialogInterface: DialogInterface?) -> Unit): BiometricPrompt = BiometricPrompt.Builder(context)
                .setTitle(context.resources.getString(R.string.pinlock_biometric_prompt_title))
                .setNegativeButton(context.resources.getString(R.string.pinlock_biometric_prompt_negative_button),
                        context.mainExecutor , DialogInterface.OnClickListener { dialogInterface, _ ->
                            negativeCallback(dialogInterface)
                        })
                .build()
    }
}
