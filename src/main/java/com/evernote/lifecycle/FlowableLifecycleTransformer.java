package com.evernote.lifecycle;

import i.a.l0.e.c.v;

/**
 * Binds the upstream to the lifecycle
 *
 */
class FlowableLifecycleTransformer implements i.a.s {
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    FlowableLifecycleTransformer (ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public i.a.r a(i.a.n_2 upstream) {

        // The lifecycle observable becomes a flowable so the flowable take-until operator can use
        // it.
        i.a.n_2<LifecycleEvent> events = config.holder.observeVisible().p0();
        i.a.l0.b.b.c(events, "other is null");

        i.a.n_2 untilEvents = i.a.o0.a.i(new v<>(upstream, events));

        // Cleanup runs after termination, so downstream handlers finish before the registration is
        // removed.
        i.a.k0.a onAfterTerminate = config.retain ?
                        new i.a.k0.a() {
                            @Override
                            public void run() throws Exception {
                                manager.removeObservable(config.key, config.observableKey);
                            }
                        }
                        : i.a.l0.b.a.c;
        i.a.l0.b.b.c(onAfterTerminate, "onAfterTerminate is null");

        // Every other callback is a no-op; only the after-terminate action is active.
        return i.a.o0.a.i(new i.a.l0.e.c.t<>(untilEvents,
                i.a.l0.b.a.e(),
                i.a.l0.b.a.e(),
                i.a.l0.b.a.e(),
                i.a.l0.b.a.c,
                onAfterTerminate,
                i.a.l0.b.a.c));
    }
}
