/*
 * Closed set of UI inputs for InterstitialEventMapper; only Purchase and CloseInterstitial carry
 * data, and their tracking flags default to false.
 */
package com.evernote.messages

sealed class UiEvent {
    data class Purchase(val isMonthlySubscription: Boolean, val trackCtaClick: Boolean = false) : UiEvent()
    data class CloseInterstitial(val trackCloseButtonClick: Boolean = false) : UiEvent()
    object ShowInterstitialEvent : UiEvent()
    object ShowDialogEvent : UiEvent()
    object CloseDialogEvent : UiEvent()
}
