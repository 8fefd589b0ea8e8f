package com.evernote.lifecycle;

import java.util.concurrent.CancellationException;

/**
 * Binds a completable to the lifecycle; the lifecycle side fails with a
 * CancellationException.
 *
 */
class CompletableLifecycleTransformer implements i.a.g_2 {
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    CompletableLifecycleTransformer(ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public i.a.f_2 a(i.a.b upstream) {

        // Turning the first not-visible event into a completion makes the lifecycle side complete,
        // and it then fails with the cancellation.
        i.a.b lifecycle = config.holder.observeVisible().W();
        CancellationException cancellation = new CancellationException();
        i.a.l0.b.b.c(cancellation, "error is null");

        i.a.b until = lifecycle.d(i.a.o0.a.g(new i.a.l0.e.a.e_2(cancellation)));
        i.a.l0.b.b.c(until, "other is null");

        // Two sources: whichever finishes first decides the result, so leaving visibility signals
        // a CancellationException downstream.
        i.a.f_2[] sources = {upstream, until};
        i.a.l0.b.b.c(sources, "sources is null");

        // When retain is true the registration is removed however the completable ends.
        return i.a.o0.a.g(new i.a.l0.e.a.a(sources, null))
                .n(config.retain ?
                        new i.a.k0.a() {
                            @Override
                            public void run() throws Exception {
                                manager.removeObservable(config.key, config.observableKey);
                            }
                        }
                        : i.a.l0.b.a.c);
    }
}
