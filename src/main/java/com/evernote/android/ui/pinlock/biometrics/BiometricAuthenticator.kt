package com.evernote.android.ui.pinlock.biometrics

import androidx.annotation.StringRes

import com.obnevio.voicenote.R

import io.reactivex.Completable
import io.reactivex.Observable

interface BiometricAuthenticator {

    /**
     * Whether fingerprint hardware is available on the current device
     */
    fun supported(): Boolean

    /**
     * True only when the user preference is on and fingerprint is set up.
     */
    fun isEnabled(): Boolean

    /**
     * returns true when the system is set up so that Fingerprint authentication can be used
     */
    fun isSetup(): Boolean

    /**
     * call when fingerprint authentication should start
     */
    fun authenticate(): Observable<AuthResult>

    /**
     * Reports whether authentication is currently refused after too many failures.
     */
    fun isLockedOut(): Boolean

    /**
     * Replaces the stored key, for example after FINGERPRINT_RESET invalidated the old one.
     */
    fun createNewSecretKey(): Completable

    /**
     * true if the device has a secure lock screen
     */
    fun hasSecureLockScreen(): Boolean

    /**
     * Returns false instead of throwing when the permission check fails.
     */
    fun hasEnrolledFingerprints(): Boolean


    /**
     * Marker for the values that authenticate emits: Success or a FingerprintError.
     */
    interface AuthResult

    /**
     * fingerprint authentication was successful
     */
    object Success : AuthResult

    /**
     * Recoverable errors let the user retry at once; keyPermanentlyInvalidated means a new key
     * must be created before authenticating again.
     */
    enum class FingerprintError constructor(
            private val mRecoverable: Boolean,
            @StringRes private val mMessageId: Int,
            private val mKeyPermanentlyInvalidated: Boolean = false
    ) : AuthResult {
        UNKNOWN(false, R.string.pinlock_fingerprint_error_unknown),
        FAILED_TOO_OFTEN(false, R.string.pinlock_fingerprint_error_failed_too_often),
        NOT_RECOGNIZED(false, R.string.pinlock_fingerprint_error_permanently),
        TRY_AGAIN(true, R.string.pinlock_fingerprint_error_try_again),
        FINGERPRINT_RESET(false, R.string.pinlock_fingerprint_error_invalidated, true);

        fun keyPermanentlyInvalidated(): Boolean = mKeyPermanentlyInvalidated

        @StringRes
        fun messageId(): Int = mMessageId

        fun recoverable(): Boolean = mRecoverable
    }
}
