/*
 * Holds back a Completable's termination until the presenter is VIEW_ATTACHED. It converts the
 * Completable to an Observable, gates it with StateGateObservable on that one state, and turns it
 * back with ignoreElements, so DESTROYED completes it.
 */
package com.evernote.lifecycle;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;

import net.grandcentrix.thirtyinch.TiPresenter;

final class ViewAttachedCompletable implements CompletableTransformer {

  final TiPresenter presenter;

  ViewAttachedCompletable(TiPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public CompletableSource apply(Completable upstream) {
    return upstream.toObservable()
        .compose(new StateGateObservable(TiPresenter.State.VIEW_ATTACHED, null, null, presenter))
        .ignoreElements();
  }
}
