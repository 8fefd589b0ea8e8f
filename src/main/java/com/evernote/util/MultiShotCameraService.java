/*
 * Supplies the multi-shot camera with account-specific settings and with hooks into app services.
 * The account starts as the active or default one and is replaced in onBind by the account named
 * in the binding intent, so every getter answers for the account that bound the camera. Lookups
 * that may fail, such as smart tags and LinkedIn status, report and log the error and return a
 * neutral value instead. Analytics calls are forwarded to EventTracker2 with their exceptions
 * swallowed, and pin-lock callbacks are delegated to a PinLockHandler.
 */
package com.evernote.util;

import app.text.TextHelpers;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.account.ServiceLevel;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

public class MultiShotCameraService extends MagicCameraAppService {
    protected static final TaggedLogger logger;
    /**
     * Set at construction and overwritten in onBind, so methods called before binding use the
     * active or default account.
     */
    private AbstractAccount account = AppLocator.accountManager().getActiveOrDefaultAccount();
    private PinLockHandler pinLockHandler = new PinLockHandler();

    static {
        String simpleName = MultiShotCameraService.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    @Override
    protected long getMaxNoteSize() {
        long maxNoteSize = this.account.getSessionInfo().getMaxNoteSize();
        // A reported size of 0 is treated as unset and replaced with the fixed 26214400.
        return maxNoteSize == 0 ? 26214400 : maxNoteSize;
    }

    @Override
    @NonNull
    protected ResultType getPreferredResultType() {
        String resultTypeId = AppPrefs.cameraResultType.get();
        // The preference holds a number as a string; a missing value maps to -1 before
        // ResultType.fromId resolves it.
        return ResultType.fromId(resultTypeId == null ? -1 : Integer.parseInt(resultTypeId));
    }

    @Override
    protected ServiceLevel getServiceLevel() {
        return this.account.getSessionInfo().getServiceLevel();
    }

    @Override
    protected Bundle getSmartTagNames() {
        Bundle bundle;
        try {
            // Never throws: a null result or any Throwable yields an empty Bundle, and a Throwable
            // is also reported and logged.
            SmartNotebookSettingsActivity.SmartTags smartTags = SmartNotebookSettingsActivity.SmartTags.fromAccount(this.account);
            if (smartTags != null) {
                bundle = smartTags.toBundle();
            } else {
                bundle = new Bundle();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
            logger.error("Couldn't load smart tag names", th);
            bundle = new Bundle();
        }
        return bundle;
    }

    @Override
    protected boolean hideLinkedIn() {
        return true;
    }

    @Override
    protected boolean isAutoCaptureEnabled() {
        return true;
    }

    @Override
    protected boolean isLinkedInSignedIn() {
        try {
            // Any failure, including a Throwable while obtaining the card-scan manager, counts as
            // not signed in.
            return CardscanManagerHelper.getCardscanManager(this, this.account).isLinkedInSignedIn();
        } catch (Throwable th) {
            ErrorReporter.report(th);
            logger.error("Couldn't check if user was signed in to LinkedIn", th);
            return false;
        }
    }

    @Override
    protected boolean isLinkedInTrialActive() {
        try {
            return CardscanManagerHelper.getCardscanManager(this, this.account).isLinkedInTrialActive();
        } catch (Throwable th) {
            ErrorReporter.report(th);
            logger.error("Couldn't check if user isLinkedInTrialActive", th);
            return false;
        }
    }

    @Override
    protected boolean isPdfCreationAllowed() {
        return AppLocator.features().isEnabled(Features.Feature.CAMERA_PDF_CREATION);
    }

    @Override
    protected boolean isSaveToGalleryEnabled() {
        return Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean("SAVE_TO_PHOTO_GALLERY", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount accountFromIntent = manager.getAccountFromIntent(intent);
        // Falls back to the active or default account when the intent names none.
        if (accountFromIntent == null) {
            accountFromIntent = manager.getActiveOrDefaultAccount();
        }
        this.account = accountFromIntent;
        BreadcrumbLog.logCameraBind();
        // The account is swapped before super.onBind runs, so anything the base binding calls sees
        // the bound account. The smart tag refresh starts only afterwards and is not awaited.
        IBinder onBind = super.onBind(intent);
        SmartNotebookSettingsActivity.SmartTags.refresh(this.account).subscribe();
        return onBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        BreadcrumbLog.logCameraUnbind();
        return super.onUnbind(intent);
    }

    @Override
    protected void pinLockOnStart(String activityName) {
        this.pinLockHandler.onStart(this, activityName, true);
    }

    @Override
    protected void pinLockOnStop(String activityName) {
        this.pinLockHandler.onStop(activityName, true);
        // Stopping also adds the camera-process bonus grace period to the pin lock.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    protected void setPreferredResultType(@NonNull ResultType resultType) {
        // Stores the ordinal as a string, the numeric form that getPreferredResultType parses
        // back.
        AppPrefs.cameraResultType.set(String.valueOf(resultType.ordinal()));
    }

    @Override
    protected boolean showIncentive() {
        return false;
    }

    @Override
    protected void trackDataWarehouseEvent(String category, String action, String label) {
        // Tracking failures are only logged, so analytics errors never propagate into the camera
        // flow.
        try {
            EventTracker2.trackDataWarehouseEvent(category, action, label);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackEvent(String category, String action, String label, long value) {
        try {
            EventTracker2.trackEvent(category, action, label, value);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackPageView(String page) {
        try {
            EventTracker2.trackPageView(page);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }
}
