/*
 * Gates a Single on the presenter being VIEW_ATTACHED. It turns the Single into a Flowable, runs
 * that through StateGateObservableSource with this single allowed state, and takes element 0 back
 * as a Single. Fusable sources give their own Flowable through fuseToFlowable; others are wrapped
 * in SingleToFlowable.
 */
package com.evernote.lifecycle;

import io.reactivex.internal.operators.single.SingleToFlowable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import net.grandcentrix.thirtyinch.TiPresenter;

final class StateGateSingle implements SingleTransformer {
  final TiPresenter presenter;

  StateGateSingle(TiPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public SingleSource apply(Single upstream) {
    final Flowable observable;
    if (upstream instanceof io.reactivex.internal.fuseable.FuseToFlowable) {
      observable = ((io.reactivex.internal.fuseable.FuseToFlowable) upstream).fuseToFlowable();
    } else {
      observable = RxJavaPlugins.onAssembly(new SingleToFlowable<>(upstream));
    }

    StateGateObservableSource gate = new StateGateObservableSource(
        TiPresenter.State.VIEW_ATTACHED,
        null,
        null,
        presenter);
    ObjectHelper.requireNonNull(gate, "composer is null");
    Flowable gated = Flowable.fromPublisher(gate.apply(observable));
    // With a null default, a gated Flowable that completes with no element, such as after
    // DESTROYED, fails the Single with NoSuchElementException instead of succeeding.
    return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.flowable.FlowableElementAtSingle<>(gated, 0L, null));
  }
}
