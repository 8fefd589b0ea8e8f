/*
 * Builds a new AppStartMonitor on each get() call around the ActivityManager from the injected
 * provider. The provider is read at get() time, not at construction.
 */
package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

public final class AppStartMonitorFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<ActivityManager> activityManagerProvider;

    public AppStartMonitorFactory(javax.inject.Provider<ActivityManager> activityManagerProvider) {
        this.activityManagerProvider = activityManagerProvider;
    }

    @Override
    public Object get() {
        return new AppStartMonitor(this.activityManagerProvider.get());
    }
}
