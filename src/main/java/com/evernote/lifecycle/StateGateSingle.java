package com.evernote.lifecycle;

import i.a.l0.e.f.a0;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import net.grandcentrix.thirtyinch.TiPresenter;

/**
 * Converts the Single to a Flowable and gates it through StateGateObservableSource, allowing only
 * VIEW_ATTACHED.
 */
final class StateGateSingle implements SingleTransformer {
  final TiPresenter presenter;

  StateGateSingle(TiPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public SingleSource apply(Single upstream) {
    final Flowable observable;
    // Upstreams that provide their own Flowable form use it; others are wrapped.
    if (upstream instanceof i.a.l0.c.b) {
      observable = ((i.a.l0.c.b) upstream).c();
    } else {
      observable = RxJavaPlugins.onAssembly(new a0<>(upstream));
    }

    StateGateObservableSource gate = new StateGateObservableSource(
        TiPresenter.State.VIEW_ATTACHED,
        null,
        null,
        presenter);
    ObjectHelper.requireNonNull(gate, "composer is null");
    Flowable gated = Flowable.i(gate.apply(observable));
    return RxJavaPlugins.onAssembly(new i.a.l0.e.b.h_2<>(gated, 0L, null));
  }
}
