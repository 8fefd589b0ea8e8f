/*
 * Tracks activity lifecycle callbacks across the whole application to detect when the app comes to
 * the foreground, goes to the background or resumes. Two counters hold how many activities are
 * currently started and currently resumed, and the wasPaused flag records whether the last
 * transition was a pause. Start and stop also forward to the Countly analytics session when it is
 * enabled. Create and destroy register and unregister EverHub pages with their manager.
 */
package com.evernote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evernote.appstate.AppResumeHelper;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.analytics2.CountlyAnalytics;
import com.obnevio.discoveryinxiang.pagemanager.EverHubPageManager;
import com.obnevio.websocket.service.WebSocketService;
import lib.common.service.state.resume.ResumeTracker;
import app.core.ActivityTracker;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities started but not yet stopped; 0 means no activity is visible.
     */
    private int startedActivityCount;
    private int resumedActivityCount;
    /**
     * True between one activity pausing and the next resume or stop, so that switching between
     * activities is not reported as an app resume.
     */
    private boolean wasPaused;
    private Host host;

    public interface Host {
    }

    public ActivityLifecycleTracker(Host host) {
        this.host = host;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        EverHubPageManager.INSTANCE.addIfIsEverHubPage(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        EverHubPageManager.INSTANCE.destroyEverHubPage(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.wasPaused = true;
        this.resumedActivityCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.getInstance().trackActivity(activity);
        // Resume hooks fire only when nothing is resumed and no pause just happened. Switching
        // from A to B pauses A first (wasPaused true), so B's resume is skipped. Going to the
        // background pauses and then stops A, which clears the flag, so A's next resume fires the
        // hooks.
        if (this.resumedActivityCount == 0 && !this.wasPaused && this.host != null) {
            WebSocketService.onAppResumed();
            AppResumeHelper.onAppResumed();
            ResumeTracker.getInstance().onAppResumed();
        }
        this.wasPaused = false;
        this.resumedActivityCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The foreground hook is called when the first activity starts (count goes 0 to 1); the
        // check must precede the increment below. Host is cast to Evernote, so any other Host
        // implementation would throw here.
        if (this.startedActivityCount == 0 && this.host != null) {
            ((Evernote) this.host).onEnterForeground();
        }
        if (EventTracker2.getCountlyAnalytics() != null) {
            CountlyAnalytics analytics = EventTracker2.getCountlyAnalytics();
            if (analytics.isEnabled()) {
                try {
                    // Analytics errors are caught and printed so that the counter update below
                    // still runs.
                    analytics.countly.onStart(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.startedActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Checked before the decrement: the last visible activity stopping (count 1 to 0) means
        // the app is entering the background.
        if (this.startedActivityCount == 1 && this.host != null) {
            ((Evernote) this.host).onEnterBackground();
        }
        // Cleared so that the next resume, after the app was backgrounded, counts as an app
        // resume.
        this.wasPaused = false;
        if (EventTracker2.getCountlyAnalytics() != null) {
            CountlyAnalytics analytics = EventTracker2.getCountlyAnalytics();
            if (analytics.isEnabled()) {
                try {
                    analytics.countly.onStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.startedActivityCount--;
    }
}
