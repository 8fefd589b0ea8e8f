/*
 * Turns the launch check's Boolean into the step that follows it. False gives a Completable that
 * completes at once; true gives one that runs ShowOemMessageAction, subscribed on the Android main
 * thread, which asks OEMEngine to show its most recent response.
 */
package com.evernote.ui;

import com.evernote.engine.oem.OEMEngine;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/** Shows the OEM message that the launch check found, on the main thread, before the launch goes on. */
class SplashLaunchCompletableMapper implements Function<Boolean, Completable> {
    private final HomeActivity activity;

    SplashLaunchCompletableMapper(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public Completable apply(Boolean oemFound) {
        if (!oemFound) {
            return Completable.complete();
        }
        return Completable.fromAction(new ShowOemMessageAction(activity))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    static class ShowOemMessageAction implements io.reactivex.functions.Action {
        private final HomeActivity activity;

        ShowOemMessageAction(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // When the activity is already finishing, nothing is shown and the action simply
            // completes.
            if (!activity.isFinishing()) {
                OEMEngine.getInstance().showMostRecentOEMResponse(activity, "HomeActivity");
            }
        }
    }
}
