package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.PURCHASE
import com.evernote.messages.InterstitialState.InterstitialAction.SHOW_INTERSTITIAL
import com.evernote.messages.InterstitialState.InterstitialAction.SHOW_INTERSTITIAL_VARIANT
import com.evernote.messages.UiEvent.CloseDialogEvent
import com.evernote.messages.UiEvent.CloseInterstitial
import com.evernote.messages.UiEvent.Purchase
import com.evernote.messages.UiEvent.ShowDialogEvent
import com.evernote.messages.UiEvent.ShowInterstitialEvent

/**
 * Turns each UI event type into its own stream of interstitial states.
 */
class InterstitialEventMapper(
    private val uiEvents: io.reactivex.Observable<UiEvent>,
    private val monthlySku: String,
    private val yearlySku: String,
    private val monthlyDefault: Boolean = false
) {

    /**
     * Each list entry filters one event class; callers are expected to merge the streams.
     */
    fun buildInterstitialStates(): List<io.reactivex.Observable<InterstitialState>> =
        listOf(
            uiEvents
                .i0(ShowInterstitialEvent::class.java)
                .A0(1)
                .b0 {
                    // monthlyDefault selects the variant layout.
                    if (monthlyDefault) {
                        InterstitialState(SHOW_INTERSTITIAL_VARIANT)
                    } else {
                        InterstitialState(SHOW_INTERSTITIAL)
                    }
                },
            uiEvents
                .i0(Purchase::class.java)
                .b0 {
                    // Only purchases carry SKU info and the CTA click flag.
                    InterstitialState(
                        PURCHASE,
                        buildSubscriptionInfo(it.isMonthlySubscription),
                        TrackingInfo(trackCtaClick = it.trackCtaClick)
                    )
                },
            uiEvents
                .i0(CloseInterstitial::class.java)
                .b0(CloseInterstitialMapper),
            uiEvents
                .i0(ShowDialogEvent::class.java)
                .b0(ShowDialogMapper),
            uiEvents
                .i0(CloseDialogEvent::class.java)
                .b0(CloseDialogMapper)
        )

    /**
     * true maps to "mo" with monthlySku; false maps to "yr" with yearlySku.
     */
    private fun buildSubscriptionInfo(isMonthlySubscription: Boolean): SubscriptionInfo =
        when (isMonthlySubscription) {
            true -> {
                SubscriptionInfo("mo", monthlySku)
            }
            false -> {
                SubscriptionInfo("yr", yearlySku)
            }
        }
}
