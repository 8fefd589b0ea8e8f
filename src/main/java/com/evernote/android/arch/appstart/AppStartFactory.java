package com.evernote.android.arch.appstart;

import android.content.Context;

public final class AppStartFactory implements f.c.b {
    private final j.a.a<AppProcess> appStartProvider;
    private final j.a.a<Context> contextProvider;

    public AppStartFactory(j.a.a<Context> providerSource, j.a.a<AppProcess> providerSource2) {
        this.contextProvider = providerSource;
        this.appStartProvider = providerSource2;
    }

    @Override
    public Object get() {
        return new AppStart(this.contextProvider.get(), this.appStartProvider.get());
    }
}
