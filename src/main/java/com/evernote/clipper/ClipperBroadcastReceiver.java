/*
 * Wakes the web clipper service in response to app broadcasts. Each handled action takes the
 * account from the intent, falling back to the default account, and passes it to
 * WebClipperService.enqueueClip. Null intents, null actions and other actions are ignored. Only
 * syncs other than type 4, web clip uploads and app starts lead to work.
 */
package com.evernote.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

public class ClipperBroadcastReceiver extends BroadcastReceiver {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ClipperBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LOG.error("onReceive - intent is null; aborting", null);
            return;
        }
        String action = intent.getAction();
        TextHelpers.logConcatDetail("onReceive action = ", action, LOG, null);
        if (action == null) {
            LOG.error("onReceive - action is null; aborting", null);
            return;
        }
        switch (action) {
            case "com.obnevio.voicenote.action.SYNC_DONE":
                // Any sync type other than 4, including a missing extra read as -1, enqueues the
                // clipper.
                int syncType = intent.getIntExtra("sync_type", -1);
                if (syncType == -1 || syncType != 4) {
                    AccountManager accountManager = AppLocator.accountManager();
                    AbstractAccount account = accountManager.getAccountFromIntent(intent);
                    if (account == null) {
                        account = accountManager.getDefaultAccount();
                    }
                    WebClipperService.enqueueClip(account);
                    return;
                }
                return;

            case "com.obnevio.voicenote.action.NOTE_UPLOADED":
                // Only uploads whose content class is WEB_CLIP enqueue work. Other classes are
                // ignored.
                ContentClass contentClass = ContentClass.fromIntent(intent);
                if (contentClass.equals(ContentClass.WEB_CLIP)) {
                    AccountManager accountManager = AppLocator.accountManager();
                    AbstractAccount account = accountManager.getAccountFromIntent(intent);
                    if (account == null) {
                        account = accountManager.getDefaultAccount();
                    }
                    WebClipperService.enqueueClip(account);
                    return;
                }
                return;

            // Every app start enqueues the clipper for the intent's account or the default one.
            case "com.obnevio.voicenote.action.APP_STARTED":
                AccountManager accountManager = AppLocator.accountManager();
                AbstractAccount account = accountManager.getAccountFromIntent(intent);
                if (account == null) {
                    account = accountManager.getDefaultAccount();
                }
                WebClipperService.enqueueClip(account);
                return;
            // Unrecognised actions do nothing.
            default:
                return;
        }
    }
}
