package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.SHOW_DIALOG
import i.a.k0.j_2

/**
 * Stateless mapper; every show-dialog event yields the same state.
 */
internal object ShowDialogMapper : j_2<UiEvent.ShowDialogEvent, InterstitialState> {

    override fun apply(showDialogEvent: UiEvent.ShowDialogEvent): InterstitialState =
        InterstitialState(SHOW_DIALOG)
}
