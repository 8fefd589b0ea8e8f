package com.evernote.appstate;

import com.evernote.util.AppLocator;
import com.evernote.util.AppUsageTracker;

/**
 * Work done each time the app comes back to the foreground (ActivityLifecycleTracker calls it): the
 * return counts as a usage session of the signed-in account (one per quarter hour at most).
 */
public final class AppResumeHelper {

    private AppResumeHelper() {
    }

    public static void onAppResumed() {
        if (AppLocator.accountManager().hasLoggedInAccount()) {
            AppUsageTracker.getInstance().recordLogin(AppLocator.accountManager().getAccount());
        }
    }
}
