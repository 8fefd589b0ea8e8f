/*
 * Runs behind AutoUpdate.checkAutoUpdate: it fetches the update XML, records the check time and
 * turns the result into an AutoUpdateInfo. Fetch and parse failures return a negative
 * AutoUpdateInfo, so the Single does not see those errors.
 */
package com.evernote.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.concurrent.Callable;

final class AutoUpdateCheck implements Callable {
    final Context context;
    final String url;

    AutoUpdateCheck(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public Object call() throws Exception {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        TaggedLogger.verbose("checkAutoUpdate()::Looking for updates");
        boolean autoUpdate = false;
        try {
            AutoUpdate update = new AutoUpdate(this.url);
            // Written only after the fetch and parse succeed, so a failure leaves the last check
            // time unchanged and isUpdateCheckDue keeps returning true.
            mPreferences.edit().putLong("LastUpdateCheck", System.currentTimeMillis()).apply();
            try {
                TaggedLogger.verbose("AutoUpdate", "autoUpdateCheck()::UPDATE_XML=" + this.url);
                if (AutoUpdate.isUpdateAvailable(this.context, update.getVersionCode(), update.getBuildNumber())) {
                    autoUpdate = true;
                }
            } catch (Exception e) {
            }
            // An update is reported only when a newer build exists and the chosen release carries
            // a URL.
            Uri uri = autoUpdate && update.getUpdateUrl() != null ? Uri.parse(update.getUpdateUrl()) : null;
            return new AutoUpdateInfo(autoUpdate && uri != null, uri);
        } catch (Exception e) {
            TaggedLogger.verbose("AutoUpdate()::error=" + e.toString());
            return new AutoUpdateInfo(false, null);
        }
    }
}
