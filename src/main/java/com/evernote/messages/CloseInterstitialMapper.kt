/*
 * Stateless RxJava function that turns a close-interstitial event into a CLOSE_INTERSTITIAL state,
 * copying only its close-button tracking flag; subscription info stays null.
 */
package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.CLOSE_INTERSTITIAL
import io.reactivex.functions.Function

internal object CloseInterstitialMapper : Function<UiEvent.CloseInterstitial, InterstitialState> {

    override fun apply(closeInterstitialEvent: UiEvent.CloseInterstitial): InterstitialState =
        InterstitialState(CLOSE_INTERSTITIAL, trackingInfo = TrackingInfo(trackCloseButtonClick = closeInterstitialEvent.trackCloseButtonClick))
}
