/*
 * Background job that wakes the web clip controller for one account. enqueueClip stores the
 * account in an intent and queues the job. onHandleWork reads the account back, falling back to
 * the default account, and calls wakeUp on the controller.
 */
package com.evernote.clipper;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.obnevio.clipper.ClipTaskController;

import app.text.TextHelpers;

public class WebClipperService extends EvernoteJobIntentService {
    protected static final TaggedLogger LOG;
    private ClipTaskController clipController;

    static {
        String simpleName = WebClipperService.class.getSimpleName();
        LOG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    public static void enqueueClip(@NonNull AbstractAccount account) {
        EvernoteJobIntentService.enqueue(WebClipperService.class, AppLocator.accountManager().putAccountInIntent(new Intent(), account));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            AccountManager accountManager = AppLocator.accountManager();
            AbstractAccount account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getDefaultAccount();
            }
            // Fetched once per service instance and reused for later work.
            if (this.clipController == null) {
                this.clipController = AppLocator.webClipController();
            }
            this.clipController.wakeUp(account);
        } catch (Exception e) {
            LOG.error("Error waking clipper or uploader up", e);
        }
    }
}
