/*
 * View that exposes its UI events as an Observable stream.
 */
package com.evernote.ui

import io.reactivex.Observable
import net.grandcentrix.thirtyinch.TiView

interface UiEventView<UiEvent : Any> : TiView {

    fun observeUiEvents(): Observable<UiEvent>
}
