package com.evernote.ui

import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Base presenter whose view supplies UI events of type UiEvent.
 */
abstract class BaseUiPresenter<State : Any, UiEvent : Any, View : UiEventView<UiEvent>> : TiPresenter<View>()
