/*
 * Base for fingerprint authenticators. It answers the support and setup checks from
 * KeyguardManager and FingerprintManagerCompat, and it creates AES keys in the Android keystore.
 * Subclasses supply authenticate and a CryptoObjectFactory. AbstractCryptoObjectFactory builds the
 * cipher every crypto object wraps, loading the stored key or generating a new one under
 * KEY_ALIAS.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.core.hardware.fingerprint.FingerprintManagerCompat

import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

abstract class FingerprintAuthenticator<CryptoObject, CancellationSignal>(
        protected val context: Context,
        protected val cryptoObjectFactory: CryptoObjectFactory<CryptoObject, CancellationSignal>,
        private val biometricsPreferencesInterface: BiometricsPreferenceInterface
) : BiometricAuthenticator {

    private val keyguardManager by lazy {
        context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }
    protected val fingerprintManager: FingerprintManagerCompat by lazy { FingerprintManagerCompat.from(context) }

    interface CryptoObjectFactory<CryptoObject, CancellationSignal> {

        /**
         * creates a cryptoObject needed for fingerprint authentication.
         *
         * @param createNewKey if createNewKey is set to true, a new key is generated instead of
         * loading the existing one
         */
        fun create(createNewKey: Boolean): CryptoObject

        /**
         * creates a CancellationSignal to cancel the fingerprint authentication.
         */
        fun createCancellationSignal(): CancellationSignal
    }

    abstract class AbstractCryptoObjectFactory<CryptoObject, CancellationSignal> : CryptoObjectFactory<CryptoObject, CancellationSignal> {

        companion object {
            internal const val KEY_ALIAS = "Evernote_Pin_Lock_Fingerprint"
        }

        /**
         * Kotlin lazy does not cache a thrown exception, so a load that throws is retried on the
         * next access.
         */
        private val secretKey by lazy<SecretKey?>(SecretKeyLoader)

        protected fun createCipher(createNewKey: Boolean): Cipher {
            // createNewKey skips loading entirely; a load that throws is treated the same as a
            // missing key, so both lead to generating a new one.
            val secretKey: SecretKey? = if (createNewKey) null else try {
                this.secretKey
            } catch (e: Exception) {
                null
            }

            val generateKey = secretKey == null

            val keyPurpose = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT

            val loadedKey = if (generateKey) {
                // Block mode and padding must match the transformation built below, or cipher.init
                // rejects the key. Requiring user authentication makes the key unusable until the
                // user authenticates.
                val builder = KeyGenParameterSpec.Builder(KEY_ALIAS, keyPurpose)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

                // On API 24 and later, enrolling a new fingerprint invalidates the key. After
                // that, cipher.init throws and a fresh key must be made with createNewKey.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setInvalidatedByBiometricEnrollment(true)
                }

                // Generating under an alias that already exists replaces the stored key for that
                // alias.
                val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                keyGenerator.init(builder.build())
                keyGenerator.generateKey()
            } else {
                secretKey
            }

            val cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)

            cipher.init(Cipher.ENCRYPT_MODE, loadedKey)

            return cipher
        }
    }

    override fun hasEnrolledFingerprints(): Boolean {
        // A SecurityException, such as a missing fingerprint permission, is reported as having no
        // enrolled fingerprints.
        return try {
            fingerprintManager.hasEnrolledFingerprints()
        } catch (e: SecurityException) {
            false
        }
    }

    /**
     * Generates a replacement key on the io scheduler and discards the crypto object; only the
     * side effect on the keystore matters.
     */
    override fun createNewSecretKey(): Completable =
            Completable.fromAction(Action {
                cryptoObjectFactory.create(true)
            }).subscribeOn(Schedulers.io())


    override fun hasSecureLockScreen(): Boolean = keyguardManager.isKeyguardSecure

    /**
     * Needs both the user preference and a working setup, so removing the lock screen or all
     * fingerprints disables it even while the preference is on.
     */
    override fun isEnabled(): Boolean = biometricsPreferencesInterface.isPreferenceEnabled() && isSetup()

    override fun isSetup(): Boolean = keyguardManager.isKeyguardSecure && hasEnrolledFingerprints()

    override fun supported(): Boolean = fingerprintManager.isHardwareDetected
}
