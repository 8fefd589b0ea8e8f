/*
 * Base bound service whose binder receives calls from MarkupEvernoteRemote clients. The tracking
 * calls go straight to EventTracker2, and the pin-lock calls are handed to the two abstract hooks
 * that a subclass supplies. Every bind returns the same binder instance.
 */
package com.evernote.markup.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.client.analytics.EventTracker2;

public abstract class MarkupEvernoteAppService extends Service {

    /**
     * Each tracking method catches and logs any exception, so a tracker failure is not written
     * back to the caller as an exception.
     */
    private final MarkupEvernoteRemote.Stub binder = new MarkupEvernoteRemote.Stub() {

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            try {
                EventTracker2.trackEvent(category, action, label, value);
            } catch (Exception e) {
                MarkupAppService.logger.error("TrackerService:" , e);
            }
        }

        @Override
        public void trackDataWarehouseEvent(String feature, String category, String action) {
            try {
                EventTracker2.trackDataWarehouseEvent(feature, category, action);
            } catch (Exception e) {
                MarkupAppService.logger.error("TrackerService:" , e);
            }
        }

        @Override
        public void trackPageView(String pageTitle) {
            try {
                EventTracker2.trackPageView(pageTitle);
            } catch (Exception e) {
                MarkupAppService.logger.error("TrackerService:" , e);
            }
        }

        // Unlike the tracking methods, these catch nothing, so an exception from the subclass hook
        // propagates out of the binder call.
        @Override
        public void pinLockOnStart(String localClassName) throws RemoteException {
            onPinLockStart(localClassName);
        }

        @Override
        public void pinLockOnStop(String localClassName) throws RemoteException {
            onPinLockStop(localClassName);
        }


    };

    protected abstract void onPinLockStart(String localClassName);

    protected abstract void onPinLockStop(String localClassName);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
