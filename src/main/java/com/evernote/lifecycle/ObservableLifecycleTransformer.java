package com.evernote.lifecycle;

import i.a.x;
import i.a.y;

/**
 * Binds to an observable
 *
 */
class ObservableLifecycleTransformer implements y{
    final ActivityRxHelper manager;
    final ActivityRxHelper.Registration config;

    ObservableLifecycleTransformer (ActivityRxHelper manager, ActivityRxHelper.Registration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public x a(i.a.u upstream) {
        // The stream ends once the screen stops being visible; when retain is true the
        // registration is removed after termination.
        return upstream
                .B0(config.holder.observeVisible())
                .I(config.retain ?
                        new i.a.k0.a() {
                            @Override
                            public void run() throws Exception {
                                manager.removeObservable(config.key, config.observableKey);
                            }
                        } : i.a.l0.b.a.c);
    }
}
