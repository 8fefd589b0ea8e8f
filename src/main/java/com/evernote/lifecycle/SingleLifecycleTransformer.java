package com.evernote.lifecycle;

import i.a.b0;
import i.a.f0;
import i.a.g0;
import i.a.l0.e.e.x0;
import i.a.l0.e.f.a0;

/**
 * Binds to a single
 *
 */
class SingleLifecycleTransformer implements g0 {
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    SingleLifecycleTransformer(ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public f0 a(b0 upstream) {
        // Only the first not-visible event ends the single, which is then disposed instead of
        // emitting.
        final i.a.u visible = config.holder.observeVisible();
        final b0 until = i.a.o0.a.k(new x0<>(visible, null));
        i.a.l0.b.b.c(until, "other is null");

        final b0 doUntil = upstream.F(new a0<>(until));

        return config.retain ?
                doUntil
                .j(new i.a.k0.b<Object,Throwable>() {
                    @Override
                    public void accept(Object o, Throwable throwable) throws Exception {
                        manager.removeObservable(config.key, config.observableKey);
                    }
                }):
                doUntil;
    }
}
