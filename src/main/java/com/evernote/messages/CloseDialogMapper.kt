package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.CLOSE_DIALOG
import i.a.k0.j_2

/**
 * Stateless mapper; every close-dialog event yields the same state.
 */
internal object CloseDialogMapper : j_2<UiEvent.CloseDialogEvent, InterstitialState> {

    override fun apply(closeDialogEvent: UiEvent.CloseDialogEvent): InterstitialState =
        InterstitialState(CLOSE_DIALOG)
}
