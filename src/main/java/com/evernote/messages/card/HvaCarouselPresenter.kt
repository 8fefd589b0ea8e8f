/*
 * Turns carousel UI events into a stream of card states and reacts to each new state with
 * analytics events and, on close, by hiding the intro card. attachView pipes the view's events
 * into uiEventRelay, and onCreate builds the chain from that relay into the uiStates
 * BehaviorRelay. Once an ACCEPTED or CLOSED state is reached, scan keeps it for every later event,
 * so the carousel ends in at most one final state. attachView must run before onDetachView,
 * because viewDisposable is only assigned there.
 */
package com.evernote.messages.card

import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.TimestampPref
import com.evernote.ui.BaseUiPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

/**
 * Presenter for the HVA carousel.
 */
internal class HvaCarouselPresenter(
    private val account: AbstractAccount,
    private val messageManager: MessageManager,
    private val reintroduceCardsPref: TimestampPref,
    private val tracker: EventTracker
) : BaseUiPresenter<HvaCarouselView>() {

    /**
     * Being a BehaviorRelay, it replays the latest state to anyone who subscribes later through
     * getUiStates.
     */
    private val uiStates = BehaviorRelay.create<HvaCarouselState>()

    /**
     * Lets onCreate build its chain once, even though views attach and detach and each one
     * supplies its own event stream.
     */
    private val uiEventRelay = PublishRelay.create<HvaCarouselUiEvent>()

    private lateinit var viewDisposable: CompositeDisposable

    override fun attachView(view: HvaCarouselView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable().apply {
            // The view's events are forwarded into the relay; disposing this in onDetachView cuts
            // off that view without ending the state chain.
            add(view.observeUiEvents().subscribe(uiEventRelay))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Map each ui event to a state; a final state is kept once reached.
        val uiEvents: Observable<HvaCarouselState> = Observable.merge(
            uiEventRelay
                .ofType(HvaCarouselUiEvent.Accept::class.java)
                .take(1)
                .map(AcceptMapper),
            uiEventRelay
                .ofType(HvaCarouselUiEvent.Close::class.java)
                .map(CloseMapper),
            uiEventRelay
                .ofType(HvaCarouselUiEvent.Next::class.java)
                .take(1)
                .map(TransitionMapper)
        )

        // scan passes the first state through as is and then applies StateCombiner to the kept
        // state and each new one. For example, Next at 0, then Close at 1, then Accept gives
        // TRANSITION, CLOSED, CLOSED; distinctUntilChanged drops the repeated CLOSED, so its side
        // effects run only once.
        uiEvents
            .scan(StateCombiner)
            .distinctUntilChanged()
            .subscribe(uiStates)

        uiStates
            .subscribe {
                when (it.state) {
                    HvaCarouselState.StateType.ACCEPTED -> {
                        tracker.trackDataWarehouseEvent(
                            "split_test_action",
                            "DRDNOTE_29043_HvaCarousel",
                            it.card.gaEventTag + "CTA"
                        )
                    }
                    HvaCarouselState.StateType.CLOSED -> {

                        // Clear the reintroduce flag once and hide the intro card
                        if (reintroduceCardsPref.exists()) {
                            // Only the first close that finds the pref set clears it, so this
                            // branch runs at most once while the pref stays clear.
                            reintroduceCardsPref.clear()

                            markIntroCardSeen()
                        }

                        // Closing any card after the first one also hides the intro card
                        if (it.position != 0) {
                            // Closing at position 0 with no pref set leaves the intro card
                            // visible. When the pref exists and the position is not 0, the intro
                            // card is marked seen twice.
                            markIntroCardSeen()
                        }

                        tracker.trackDataWarehouseEvent(
                            "split_test_action",
                            "DRDNOTE_29043_HvaCarousel",
                            it.card.gaEventTag + "Closed"
                        )
                    }
                    HvaCarouselState.StateType.TRANSITION -> tracker.trackDataWarehouseEvent(
                        "split_test_action",
                        "DRDNOTE_29043_HvaCarousel",
                        it.card.gaEventTag + "Next"
                    )
                }
            }
    }

    /**
     * Dismisses the intro card with a refresh, then sets it to BLOCKED so it stays hidden.
     */
    private fun markIntroCardSeen() {
        messageManager.dismissCardAndRefresh(account, MessageCard.CardId.HVA_CAROUSEL_INTRO_CARD, true)
        messageManager.setState(MessageCard.CardId.HVA_CAROUSEL_INTRO_CARD, MessageCard.CardState.BLOCKED, false)
    }

    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    fun getUiStates(): Observable<HvaCarouselState> = uiStates

    /**
     * Keeps the earlier state once it is final; otherwise the newer state replaces it.
     */
    private object StateCombiner : BiFunction<HvaCarouselState, HvaCarouselState, HvaCarouselState> {
        override fun apply(
            first: HvaCarouselState,
            second: HvaCarouselState
        ) = if (first.state.finalState) first else second
    }

    private object TransitionMapper : Function<HvaCarouselUiEvent.Next, HvaCarouselState> {
        override fun apply(it: HvaCarouselUiEvent.Next) = HvaCarouselState(HvaCarouselState.StateType.TRANSITION, it.card, it.position)
    }

    private object AcceptMapper : Function<HvaCarouselUiEvent.Accept, HvaCarouselState> {
        override fun apply(it: HvaCarouselUiEvent.Accept) = HvaCarouselState(HvaCarouselState.StateType.ACCEPTED, it.card, it.position)
    }

    private object CloseMapper : Function<HvaCarouselUiEvent.Close, HvaCarouselState> {
        override fun apply(it: HvaCarouselUiEvent.Close) = HvaCarouselState(HvaCarouselState.StateType.CLOSED, it.card, it.position)
    }
}
