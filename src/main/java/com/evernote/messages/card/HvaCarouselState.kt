package com.evernote.messages.card

import com.evernote.messages.MessageCard

/**
 * State object for HvaCarouselPresenter.
 */
internal data class HvaCarouselState(val state: StateType, val card: MessageCard.CardId, val position: Int) {

    /**
     * The types of State possible for the HvaCarouselPresenter.
     */
    internal enum class StateType(val finalState: Boolean) {
        /**
         * A final state is never replaced by later events in the presenter's scan.
         */
        ACCEPTED(true),
        CLOSED(true),
        /**
         * The only non-final type, so it can be superseded by ACCEPTED or CLOSED.
         */
        TRANSITION(false)
    }
}
