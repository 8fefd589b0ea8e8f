/*
 * Stateless RxJava function that turns every show-dialog event into a SHOW_DIALOG state with
 * default subscription and tracking info.
 */
package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.SHOW_DIALOG
import io.reactivex.functions.Function

internal object ShowDialogMapper : Function<UiEvent.ShowDialogEvent, InterstitialState> {

    override fun apply(showDialogEvent: UiEvent.ShowDialogEvent): InterstitialState =
        InterstitialState(SHOW_DIALOG)
}
