package com.obnevio.privacy

/**
 * A privacy dialog listener told whether the screen's privacy panel (the mask over it) shows:
 * refusing the dialog leaves the panel shown, accepting it hides the panel.
 */
interface PrivacyPanelListener : PrivacyListener {
    fun onPanelShown()

    fun onPanelHidden()

    override fun onAccepted() = onPanelHidden()

    override fun onDismissed() = onPanelShown()
}
