/*
 * Output of InterstitialEventMapper: an action, plus subscription info that the mapper sets only
 * for PURCHASE, and tracking flags that default to false.
 */
package com.evernote.messages

data class InterstitialState(
    val state: InterstitialAction,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trackingInfo: TrackingInfo = TrackingInfo()
) {
    enum class InterstitialAction {
        SHOW_INTERSTITIAL,
        SHOW_INTERSTITIAL_VARIANT,
        PURCHASE,
        CLOSE_INTERSTITIAL,
        SHOW_DIALOG,
        CLOSE_DIALOG
    }
}
