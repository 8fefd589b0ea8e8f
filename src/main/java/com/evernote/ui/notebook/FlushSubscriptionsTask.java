/*
 * Writes linked-notebook notification choices to the sync-state provider, announces them by
 * broadcast and then resumes sync. The caller passes three guid lists, one per mode (NONE,
 * NOTIFICATION, EMAIL_AND_NOTIFICATION); each non-empty list marks its rows dirty with the new
 * mode and is added to the SUBSCRIPTIONS_UPDATED intent. Notebooks given either subscription are
 * then raised to META sync if they sat at NONE or NEVER. Whether or not those writes succeed, sync
 * is unpaused, a sync is requested and the reminder service is started.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.ReminderUtil;

import java.util.ArrayList;

import app.util.BroadcastUtils;
import app.text.TextHelpers;

class FlushSubscriptionsTask implements Runnable {
    final Context context;
    final NotebookFragment fragment;
    final ArrayList subscriptionGuids;
    final ArrayList emailSubscriptionGuids;
    final ArrayList noSubscriptionGuids;

    FlushSubscriptionsTask(NotebookFragment notebookFragment, ArrayList noSubscriptionGuids, ArrayList subscriptionGuids, ArrayList emailSubscriptionGuids, Context context) {
        this.fragment = notebookFragment;
        this.noSubscriptionGuids = noSubscriptionGuids;
        this.subscriptionGuids = subscriptionGuids;
        this.emailSubscriptionGuids = emailSubscriptionGuids;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent("com.obnevio.voicenote.action.SUBSCRIPTIONS_UPDATED");
            AbstractAccount account = this.fragment.getAccount();
            ContentValues contentValues;
            if (this.noSubscriptionGuids.size() > 0) {
                contentValues = new ContentValues();
                // are_subscription_settings_dirty is set to 1 together with every mode written in
                // this method.
                contentValues.put("are_subscription_settings_dirty", Integer.valueOf(1));
                contentValues.put("subscription_settings", Integer.valueOf(NotificationMode.NONE.getValue()));
                // With a null account the rows are not written, but the extras are still added and
                // the broadcast still goes out.
                if (account != null) {
                    account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", this.noSubscriptionGuids) + "\")", null);
                }
                intent.putStringArrayListExtra("no_subscription_guids", this.noSubscriptionGuids);
            }
            if (this.subscriptionGuids.size() > 0) {
                contentValues = new ContentValues();
                contentValues.put("are_subscription_settings_dirty", Integer.valueOf(1));
                contentValues.put("subscription_settings", Integer.valueOf(NotificationMode.NOTIFICATION.getValue()));
                if (account != null) {
                    account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", this.subscriptionGuids) + "\")", null);
                }
                intent.putStringArrayListExtra("subscription_guids", this.subscriptionGuids);
            }
            if (this.emailSubscriptionGuids.size() > 0) {
                contentValues = new ContentValues();
                contentValues.put("are_subscription_settings_dirty", Integer.valueOf(1));
                contentValues.put("subscription_settings", Integer.valueOf(NotificationMode.EMAIL_AND_NOTIFICATION.getValue()));
                if (account != null) {
                    account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, contentValues, "guid IN (\"" + TextUtils.join("\",\"", this.emailSubscriptionGuids) + "\")", null);
                }
                intent.putStringArrayListExtra("email_subscription_guids", this.emailSubscriptionGuids);
            }
            BroadcastUtils.sendEvernoteBroadcast(this.context, intent);
            // The caller's noSubscriptionGuids list is reused as scratch space: it is cleared and
            // refilled with the subscription and email guids, so after run() it no longer holds
            // the guids given for NONE. Example: none [c], subscription [a], email [b] leaves the
            // list as [a, b].
            this.noSubscriptionGuids.clear();
            this.noSubscriptionGuids.addAll(this.subscriptionGuids);
            this.noSubscriptionGuids.addAll(this.emailSubscriptionGuids);
            if (this.noSubscriptionGuids.size() > 0) {
                contentValues = new ContentValues();
                contentValues.put("sync_mode", Integer.valueOf(NotebookPrivilege.META.getValue()));
                if (account != null) {
                    // Only rows whose sync_mode is NONE or NEVER, bound as string args, move to
                    // META; in the example a and b rise only if they were at one of those, and c
                    // is not touched.
                    account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, contentValues, "(sync_mode=? OR sync_mode=?) AND guid IN (\"" + TextUtils.join("\",\"", this.noSubscriptionGuids) + "\")", new String[]{"" + NotebookPrivilege.NONE.getValue(), "" + NotebookPrivilege.NEVER.getValue()});
                }
            }
            // The posted refresh checks isAttachedToActivity when it runs, so a detached fragment
            // is not refreshed.
            if (this.fragment.handler != null) {
                this.fragment.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FlushSubscriptionsTask.this.fragment.isAttachedToActivity()) {
                            FlushSubscriptionsTask.this.fragment.refreshFragments();
                            FlushSubscriptionsTask.this.fragment.requestDefaultRefresh();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception anywhere in the writes or broadcast skips the rest of the try,
            // including the META update and the refresh.
            NotebookFragment.LOG.error("error writing new subscription values", e);
        }
        // Runs after success or a logged failure alike, unpausing sync before requesting one.
        SyncService.setSyncPaused(false);
        SyncService.requestSync(this.context, null, TextHelpers.newBuilderWith("flushSubscriptions,").append(FlushSubscriptionsTask.class.getName()).toString());
        ReminderUtil.startReminderService();
    }
}
