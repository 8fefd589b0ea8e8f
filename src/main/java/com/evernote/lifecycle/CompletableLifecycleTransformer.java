/*
 * Races the upstream completable against a completable that fails once the registration holder's
 * observeVisible stream completes. CompletableAmb lets whichever source terminates first decide
 * the result and disposes the other. A finished upstream therefore passes through unchanged, while
 * a lifecycle end cancels it and delivers a CancellationException. With retain set, the
 * registration is removed from the manager when the result ends or is disposed.
 */
package com.evernote.lifecycle;

import java.util.concurrent.CancellationException;

/**
 * Binds a completable to the lifecycle; the lifecycle side fails with a
 * CancellationException.
 *
 */
class CompletableLifecycleTransformer implements io.reactivex.CompletableTransformer {
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    CompletableLifecycleTransformer(ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public io.reactivex.CompletableSource apply(io.reactivex.Completable upstream) {

        io.reactivex.Completable lifecycle = config.holder.observeVisible().ignoreElements();
        CancellationException cancellation = new CancellationException();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(cancellation, "error is null");

        // ignoreElements drops every item the holder emits, so the error fires when that stream
        // completes, not on its first item; if that stream fails, its own error passes through
        // instead of the CancellationException.
        io.reactivex.Completable until = lifecycle.andThen(io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableError(cancellation)));
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(until, "other is null");

        io.reactivex.CompletableSource[] sources = {upstream, until};
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(sources, "sources is null");

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableAmb(sources, null))
                .doFinally(config.retain ?
                        new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                manager.removeObservable(config.key, config.observableKey);
                            }
                        }
                        : io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }
}
