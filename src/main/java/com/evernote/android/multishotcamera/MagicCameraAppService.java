package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evernote.account.ServiceLevel;

/**
 * The host app's side of the multi-shot camera: the camera binds this service to read the account's
 * limits and settings, to keep the pin lock and to report what the user did. The app subclasses it
 * (MultiShotCameraService) and answers each question for its current account.
 */
public abstract class MagicCameraAppService extends Service {

    /** What a bound camera holds: the service itself, whose protected answers it reads in this package. */
    public class AppBinder extends Binder {
        public MagicCameraAppService getService() {
            return MagicCameraAppService.this;
        }
    }

    private final IBinder binder = new AppBinder();

    protected abstract long getMaxNoteSize();

    @NonNull
    protected abstract ResultType getPreferredResultType();

    protected abstract void setPreferredResultType(@NonNull ResultType resultType);

    protected abstract ServiceLevel getServiceLevel();

    protected abstract Bundle getSmartTagNames();

    protected abstract boolean hideLinkedIn();

    protected abstract boolean isAutoCaptureEnabled();

    protected abstract boolean isLinkedInSignedIn();

    protected abstract boolean isLinkedInTrialActive();

    protected abstract boolean isPdfCreationAllowed();

    protected abstract boolean isSaveToGalleryEnabled();

    protected abstract void pinLockOnStart(String activityName);

    protected abstract void pinLockOnStop(String activityName);

    protected abstract boolean showIncentive();

    protected abstract void trackDataWarehouseEvent(String category, String action, String label);

    protected abstract void trackEvent(String category, String action, String label, long value);

    protected abstract void trackPageView(String page);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
