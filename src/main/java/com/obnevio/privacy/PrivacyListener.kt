package com.obnevio.privacy

/**
 * Told how the privacy dialog (PrivacyUtil.showPrivacyDialog) ended: accepted, or refused and
 * dismissed.
 */
interface PrivacyListener {
    fun onAccepted()

    fun onDismissed()
}
