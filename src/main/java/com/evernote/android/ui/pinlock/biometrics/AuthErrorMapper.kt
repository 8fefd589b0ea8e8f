package com.evernote.android.ui.pinlock.biometrics

import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyPermanentlyInvalidatedException
import io.reactivex.functions.Function

/** Turns fingerprint errors into the [BiometricAuthenticator.FingerprintError] that the lock screen shows. */
internal object AuthErrorMapper {

    private const val LOCKOUT_AT_START_MS = 200L

    private val mapper = Function<Throwable, BiometricAuthenticator.AuthResult> { error ->
        if (error is KeyPermanentlyInvalidatedException || error.cause is KeyPermanentlyInvalidatedException) {
            BiometricAuthenticator.FingerprintError.FINGERPRINT_RESET
        } else {
            BiometricAuthenticator.FingerprintError.UNKNOWN
        }
    }

    /** For onErrorReturn: a key invalidated by new fingerprints asks for a new key, anything else is unknown. */
    @JvmStatic
    fun getMapper(): Function<Throwable, BiometricAuthenticator.AuthResult> = mapper

    /** A lockout right at the start means too many failures before; other errors mean not recognized. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun map(errorCode: Int, sinceStartMs: Long): BiometricAuthenticator.FingerprintError = when (errorCode) {
        FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT ->
            if (sinceStartMs < LOCKOUT_AT_START_MS) BiometricAuthenticator.FingerprintError.FAILED_TOO_OFTEN
            else BiometricAuthenticator.FingerprintError.NOT_RECOGNIZED
        FingerprintManager.FINGERPRINT_ERROR_CANCELED, FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED ->
            BiometricAuthenticator.FingerprintError.TRY_AGAIN
        else -> BiometricAuthenticator.FingerprintError.NOT_RECOGNIZED
    }
}
