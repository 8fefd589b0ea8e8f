/*
 * Cancels the upstream single once the registration holder's observeVisible stream yields exactly
 * one item, turning that stream into a Single and then a Flowable to feed Single.takeUntil. With
 * retain set, doOnEvent removes the registration's entry from the manager after success or error;
 * disposal alone does not trigger it.
 */
package com.evernote.lifecycle;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.internal.operators.observable.ObservableSingleSingle;
import io.reactivex.internal.operators.single.SingleToFlowable;

/**
 * Binds to a single
 *
 */
class SingleLifecycleTransformer implements SingleTransformer {
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    SingleLifecycleTransformer(ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public SingleSource apply(Single upstream) {
        final io.reactivex.Observable visible = config.holder.observeVisible();
        final Single until = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableSingleSingle<>(visible, null));
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(until, "other is null");

        // When until succeeds, the upstream is disposed and the result fails with
        // CancellationException; if until fails, for example because the visibility stream
        // completes empty, that error is delivered instead.
        final Single doUntil = upstream.takeUntil(new SingleToFlowable<>(until));

        return config.retain ?
                doUntil
                .doOnEvent(new io.reactivex.functions.BiConsumer<Object,Throwable>() {
                    @Override
                    public void accept(Object o, Throwable throwable) throws Exception {
                        manager.removeObservable(config.key, config.observableKey);
                    }
                }):
                doUntil;
    }
}
