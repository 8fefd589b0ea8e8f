/*
 * Mirrors the upstream observable until the registration holder's observeVisible stream emits its
 * first item, then completes it. With retain set, doFinally removes the registration's entry from
 * the manager once the stream completes, fails or is disposed; otherwise a no-op action runs.
 */
package com.evernote.lifecycle;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Binds to an observable
 *
 */
class ObservableLifecycleTransformer implements ObservableTransformer{
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    ObservableLifecycleTransformer (ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public ObservableSource apply(io.reactivex.Observable upstream) {
        return upstream
                .takeUntil(config.holder.observeVisible())
                .doFinally(config.retain ?
                        new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                manager.removeObservable(config.key, config.observableKey);
                            }
                        } : io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }
}
