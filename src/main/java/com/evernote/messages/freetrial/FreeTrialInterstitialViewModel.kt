package com.evernote.messages.freetrial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialEventMapper
import com.evernote.messages.InterstitialState
import com.evernote.messages.UiEvent
import io.reactivex.Observable

/**
 * The free trial screen's model: each of the screen's events becomes an interstitial state, the
 * purchases of the premium subscription by month or by year.
 */
class FreeTrialInterstitialViewModel : ObservableViewModel<InterstitialState, UiEvent>() {

    override fun onCreated() {
        Observable.merge(
            InterstitialEventMapper(events(), InterstitialActivity.MONTHLY_SKU, InterstitialActivity.YEARLY_SKU)
                .buildInterstitialStates()
        ).subscribeUntilDestroyed()
    }
}
