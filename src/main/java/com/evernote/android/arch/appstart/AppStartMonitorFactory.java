package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

public final class AppStartMonitorFactory implements f.c.b {
    private final j.a.a<ActivityManager> activityManagerProvider;

    public AppStartMonitorFactory(j.a.a<ActivityManager> providerSource) {
        this.activityManagerProvider = providerSource;
    }

    @Override
    public Object get() {
        return new AppStartMonitor(this.activityManagerProvider.get());
    }
}
