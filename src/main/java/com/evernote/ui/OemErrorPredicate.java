/*
 * Error predicate for the OEM stream. It logs the failure and, from what the shared LaunchResults
 * holder recorded, tracks which step timed out.
 */
package com.evernote.ui;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.engine.oem.OEMEngine;

import io.reactivex.functions.Predicate;

final class OemErrorPredicate implements Predicate<Throwable> {
    final HomeActivity.LaunchResults holder;

    OemErrorPredicate(HomeActivity.LaunchResults holder) {
        this.holder = holder;
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        HomeActivity.log.error("oemEngineObservable(): error", throwable);
        // A null secondResult means the has-messages check never reported, so a check timeout is
        // tracked.
        if (this.holder.secondResult == null) {
            HomeActivity.log.debug("createTasksBlockingLaunch/run - OEMEngine - after delay mHasMessagesReturnValue is null", null);
            OEMEngine.getInstance();
            EventTracker2.trackEvent("app_communication", "and_oem_preload", "check_message_timeout");
        }
        Boolean bool = this.holder.secondResult;
        // This branch needs secondResult to be non-null and true, so it excludes the branch above.
        // It means messages were promised but firstResult never arrived.
        if (bool != null && bool && this.holder.firstResult == null) {
            HomeActivity.log.debug("createTasksBlockingLaunch/run - OEMEngine - after delay we were told we had messages but did not get the messages in time", null);
            OEMEngine.getInstance();
            EventTracker2.trackEvent("app_communication", "and_oem_preload", "get_message_timeout");
        }
        // True comes back for every throwable, whichever branch ran.
        return true;
    }

}
