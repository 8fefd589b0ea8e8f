package com.evernote.messages.card

import com.evernote.ui.UiEventView

/**
 * View interface providing the events that occur via user generated events.
 */
internal interface HvaCarouselView : UiEventView<HvaCarouselUiEvent>
