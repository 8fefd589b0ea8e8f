/*
 * Background job that rebuilds the app index for every account's notes, at most once per period.
 * The period, in milliseconds according to its log text, comes from a split-test value. When the
 * app-indexing feature is unsupported the job does nothing.
 */
package com.evernote.android.appindexing;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.ExperimentManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;

import app.text.TextHelpers;

public class AppIndexingService extends EvernoteJobIntentService {
    protected static final TaggedLogger log;

    static {
        String simpleName = AppIndexingService.class.getSimpleName();
        log = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int period;
        ReleaseProperties.init(getApplicationContext());
        if (AppLocator.features().isFeatureSupported(Features.Feature.APP_INDEXING)) {
            String value = ExperimentManager.getSplitTest().getValue(Experiment.APP_INDEX_SERVICE_PERIOD, true, true);
            // A split-test value that cannot be parsed gives a period of 0 instead of ending the
            // job.
            try {
                period = Integer.valueOf(value).intValue();
            } catch (Exception unused) {
                TextHelpers.logConcatError("***** APPINDEXSERVICE: Failed to parse period string, defaulting to 0. string:", value, log, null);
                period = 0;
            }
            if (AppPrefs.appIndexServiceLastIndexed.hasElapsed(period)) {
                // The timestamp is written before indexing starts. A run that fails partway still
                // counts, so the next attempt waits a full period.
                AppPrefs.appIndexServiceLastIndexed.set(System.currentTimeMillis());
                log.info("***** APPINDEXSERVICE: Build index for existing notes. Period " + value + " ms has passed.", null);
                // Each account the account manager returns is indexed in turn, all within this one
                // call.
                for (AbstractAccount abstractAccount : AppLocator.accountManager().getAccounts()) {
                    AppIndexUtil.getIndexer().indexAllNotes(abstractAccount);
                }
                return;
            }
            log.error("***** APPINDEXSERVICE: " + value + " ms has not yet elapsed. Skipping. ", null);
        }
    }
}
