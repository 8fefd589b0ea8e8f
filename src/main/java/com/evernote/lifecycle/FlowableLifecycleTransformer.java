/*
 * Wraps a Maybe so it ends early when the registration holder's observeVisible stream first
 * signals. MaybeTakeUntilMaybe disposes the upstream as soon as that first element arrives or the
 * stream completes empty, and then completes the result without a value. When retain is set, the
 * registration's key and observable key are removed from the manager after the result terminates.
 */
package com.evernote.lifecycle;

import io.reactivex.internal.operators.maybe.MaybeTakeUntilMaybe;

/**
 * Binds the upstream to the lifecycle
 *
 */
class FlowableLifecycleTransformer implements io.reactivex.MaybeTransformer {
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    FlowableLifecycleTransformer (ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public io.reactivex.MaybeSource apply(io.reactivex.Maybe upstream) {

        io.reactivex.Maybe<LifecycleEvent> events = config.holder.observeVisible().firstElement();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(events, "other is null");

        io.reactivex.Maybe untilEvents = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeTakeUntilMaybe<>(upstream, events));

        io.reactivex.functions.Action onAfterTerminate = config.retain ?
                        new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                manager.removeObservable(config.key, config.observableKey);
                            }
                        }
                        : io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(onAfterTerminate, "onAfterTerminate is null");

        // The removal sits in the after-terminate slot, so it runs after success, error or
        // completion; the dispose slot is empty, so disposing before the Maybe ends leaves the
        // registration in place.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybePeek<>(untilEvents,
                io.reactivex.internal.functions.Functions.emptyConsumer(),
                io.reactivex.internal.functions.Functions.emptyConsumer(),
                io.reactivex.internal.functions.Functions.emptyConsumer(),
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                onAfterTerminate,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION));
    }
}
