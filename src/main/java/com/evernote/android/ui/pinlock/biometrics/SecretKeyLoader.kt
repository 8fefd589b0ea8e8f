package com.evernote.android.ui.pinlock.biometrics

import java.security.KeyStore
import javax.crypto.SecretKey

/** Loads the fingerprint key from the Android key store; null when there is none yet. */
internal object SecretKeyLoader : () -> SecretKey? {
    override fun invoke(): SecretKey? {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        return keyStore.getKey(FingerprintAuthenticator.AbstractCryptoObjectFactory.KEY_ALIAS, null) as SecretKey?
    }
}
