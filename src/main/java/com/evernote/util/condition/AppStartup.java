/*
 * Holds one lazily created AppStartup through the holder idiom. On the first initialize recorded
 * in preferences, it marks the launch and then installs crash reporting and app indexing, unless
 * data usage is blocked. The flag is set first, so a blocked first launch is not retried.
 */
package com.evernote.util.condition;

import com.evernote.AppPrefs;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.ErrorReporter;

public final class AppStartup {

    private AppStartup() {
    }

    public static AppStartup getInstance() {
        return Holder.INSTANCE;
    }

    public void initialize() {
        if (!AppPrefs.appLaunchedByUserOnce.value()) {
            AppPrefs.appLaunchedByUserOnce.set(true);
            if (!ErrorReporter.shouldBlockDataUsage()) {
                ErrorReporter.installCrashHandler();
                AppIndexUtil.initialize();
            }
        }
    }

    private static final class Holder {
        private static final AppStartup INSTANCE = new AppStartup();
    }

}
