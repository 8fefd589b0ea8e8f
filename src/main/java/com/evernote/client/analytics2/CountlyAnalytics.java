package com.evernote.client.analytics2;

import android.app.Activity;

/**
 * Plain stand-in for the Countly analytics client (see the README): no analytics service is
 * joined to this build, so it is never enabled and its session calls do nothing.
 */
public class CountlyAnalytics {
    public final Session countly = new Session();

    public boolean isEnabled() {
        return false;
    }

    /**
     * The activity session that the client would report.
     */
    public static class Session {
        public void onStart(Activity activity) {
        }

        public void onStop() {
        }
    }
}
