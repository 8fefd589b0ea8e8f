/*
 * Stateless RxJava function that turns every close-dialog event into a CLOSE_DIALOG state with no
 * subscription info and default tracking flags.
 */
package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.CLOSE_DIALOG
import io.reactivex.functions.Function

internal object CloseDialogMapper : Function<UiEvent.CloseDialogEvent, InterstitialState> {

    override fun apply(closeDialogEvent: UiEvent.CloseDialogEvent): InterstitialState =
        InterstitialState(CLOSE_DIALOG)
}
