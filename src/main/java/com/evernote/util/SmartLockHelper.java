package com.evernote.util;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SmartLockHelper {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(SmartLockHelper.class);

    //region save flow

    /**
     * Save credential in smart lock.
     *
     * @param account Current account.
     * @param client Current client.
     * @param activity Current activity.
     * @param requestCode Request code.
     * @param credential Valid credential.
     * @param runnable The task to run after the save succeeded or failed.
     */
    public static void saveCredentialInSmartLock(AbstractAccount account, @NonNull final GoogleApiClient client, @NonNull final Activity activity, final int requestCode, @NonNull final Credential credential, @NonNull final Runnable runnable) {
        // If the feature is turned off, the runnable still runs, so the caller's flow carries on
        // without a save.
        if (!AppLocator.features().isEnabledForAccount(Features.Feature.SMART_LOCK_SAVE, account)) {
            LOG.debug("saveInSmartLock(): SAVE: Save feature not available, just run runnable", null);
            runnable.run();
            return;
        }

        Auth.CredentialsApi.save(client, credential).setResultCallback(
                new ResultCallback<Result>() {
                    @Override
                    public void onResult(@NonNull Result result) {
                        final Status status = ((Status) result);
                        if (status.isSuccess()) {
                            LOG.debug("saveInSmartLock(): SAVE: OK", null);
                            runnable.run();
                        } else if (status.hasResolution()) {
                            LOG.debug("saveInSmartLock(): SAVE: Attempt resolution " + status.getStatusMessage(), null);

                            try {
                                // The system shows a save prompt, and the result comes back to the
                                // activity under requestCode. The runnable is not called on this
                                // path, so the activity has to continue the flow itself.
                                status.startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException e) {
                                LOG.error("saveInSmartLock(): SAVE: Failed to send resolution.", e);
                                // If the resolution cannot be launched, the runnable runs so that
                                // sign-in is not left waiting.
                                runnable.run();
                            }
                        } else {
                            LOG.debug("saveInSmartLock(): SAVE: No resolution for " + status.getStatusMessage(), null);
                            // Try to run the task even if there is a failure so we don't block the OAuth request.
                            runnable.run();
                        }
                    }
                }
        );
    }

    //endregion

}
