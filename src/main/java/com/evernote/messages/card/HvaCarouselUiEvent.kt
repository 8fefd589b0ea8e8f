package com.evernote.messages.card

import com.evernote.messages.MessageCard

/**
 * Ui events of the HVA carousel: accepting a card, closing it or moving to the next one.
 */
internal sealed class HvaCarouselUiEvent {
    /**
     * position is the card's index in the carousel; the presenter treats 0 as the first card when
     * handling Close.
     */
    internal data class Accept(val card: MessageCard.CardId, val position: Int) : HvaCarouselUiEvent()
    internal data class Close(val card: MessageCard.CardId, val position: Int) : HvaCarouselUiEvent()
    /**
     * Only the first Next is mapped by the presenter; later ones are dropped by take(1).
     */
    internal data class Next(val card: MessageCard.CardId, val position: Int) : HvaCarouselUiEvent()
}
