package com.evernote.android.ui.pinlock.biometrics

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import io.reactivex.ObservableEmitter

/**
 * Hands the fingerprint manager's answers to the emitter: success, or the error that
 * [AuthErrorMapper.map] makes of an error code. A single failed match is not terminal, the
 * manager keeps listening. A lockout within 200 ms of [firstTryTime] means the sensor was
 * already locked by earlier failures.
 */
internal class AuthenticationCallback(
        private val firstTryTime: Long,
        private val emitter: ObservableEmitter<BiometricAuthenticator.AuthResult>
) : FingerprintManagerCompat.AuthenticationCallback() {

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        emitter.onNext(BiometricAuthenticator.Success)
        emitter.onComplete()
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        emitter.onNext(AuthErrorMapper.map(errMsgId, System.currentTimeMillis() - firstTryTime))
        emitter.onComplete()
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        emitter.onNext(BiometricAuthenticator.FingerprintError.TRY_AGAIN)
    }
}
