/*
 * Splits one stream of UI events into separate InterstitialState streams, one per event type, for
 * a consumer to merge or subscribe to. Only the first show event produces a state, and its action
 * depends on monthlyDefault. Purchase events get a period code and SKU from the constructor
 * values. Close and dialog events pass through the stateless mapper objects.
 */
package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.PURCHASE
import com.evernote.messages.InterstitialState.InterstitialAction.SHOW_INTERSTITIAL
import com.evernote.messages.InterstitialState.InterstitialAction.SHOW_INTERSTITIAL_VARIANT
import com.evernote.messages.UiEvent.CloseDialogEvent
import com.evernote.messages.UiEvent.CloseInterstitial
import com.evernote.messages.UiEvent.Purchase
import com.evernote.messages.UiEvent.ShowDialogEvent
import com.evernote.messages.UiEvent.ShowInterstitialEvent

class InterstitialEventMapper(
    private val uiEvents: io.reactivex.Observable<UiEvent>,
    private val monthlySku: String,
    private val yearlySku: String,
    private val monthlyDefault: Boolean = false
) {

    /**
     * The list order is show, purchase, close, show dialog, close dialog. Each element subscribes
     * to uiEvents on its own, so one UI event reaches all five filters and ofType lets it through
     * only one of them.
     */
    fun buildInterstitialStates(): List<io.reactivex.Observable<InterstitialState>> =
        listOf(
            uiEvents
                .ofType(ShowInterstitialEvent::class.java)
                .take(1)
                .map {
                    if (monthlyDefault) {
                        InterstitialState(SHOW_INTERSTITIAL_VARIANT)
                    } else {
                        InterstitialState(SHOW_INTERSTITIAL)
                    }
                },
            uiEvents
                .ofType(Purchase::class.java)
                .map {
                    // Example: Purchase(true, trackCtaClick = true) becomes
                    // InterstitialState(PURCHASE, SubscriptionInfo("mo", monthlySku),
                    // TrackingInfo(trackCtaClick = true)), and trackCloseButtonClick stays false.
                    InterstitialState(
                        PURCHASE,
                        buildSubscriptionInfo(it.isMonthlySubscription),
                        TrackingInfo(trackCtaClick = it.trackCtaClick)
                    )
                },
            uiEvents
                .ofType(CloseInterstitial::class.java)
                .map(CloseInterstitialMapper),
            uiEvents
                .ofType(ShowDialogEvent::class.java)
                .map(ShowDialogMapper),
            uiEvents
                .ofType(CloseDialogEvent::class.java)
                .map(CloseDialogMapper)
        )

    /**
     * The Boolean when is exhaustive: true pairs "mo" with monthlySku, false pairs "yr" with
     * yearlySku.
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
