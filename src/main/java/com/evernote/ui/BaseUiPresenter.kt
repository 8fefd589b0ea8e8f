package com.evernote.ui

import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Base presenter whose view supplies its UI events ([UiEventView.observeUiEvents]).
 */
abstract class BaseUiPresenter<View : UiEventView<*>> : TiPresenter<View>()
