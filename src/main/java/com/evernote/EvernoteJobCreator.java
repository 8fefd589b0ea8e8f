/*
 * Builds background job instances for the job library from their string tags, returning a new
 * instance on each call. An unknown tag is logged and yields null, so no job is created for it. A
 * nested class forwards the library's log output to the app's Logger.
 */
package com.evernote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.billing.BillingHelper;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.MessagePollSyncJob;
import com.evernote.client.MessageSyncJob;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.NotificationHelper;
import com.evernote.util.UpsellUtil;
import app.text.TextHelpers;
import logging.core.Logger;

public class EvernoteJobCreator implements JobCreator {
    protected static final TaggedLogger logger = TaggedLogger.forClass(EvernoteJobCreator.class);

    /**
     * Forwards job library log calls to Logger, reordering the arguments so the throwable comes
     * before the message.
     */
    public static class JobLogger implements com.evernote.android.job.util.JobLogger {
        @Override
        public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable th) {
            Logger.log(priority, tag, th, message);
        }
    }

    @Override
    public Job create(String tag) {
        // A string switch matches tags exactly and case-sensitively; a null tag throws
        // NullPointerException before any case is tested.
        switch (tag) {
            case "BillingAlarmJob":
                return new BillingHelper.BillingAlarmJob();
            case "MessagePollSyncJob":
                return new MessagePollSyncJob();
            case "MessageSyncJob":
                return new MessageSyncJob();
            case "RevokedAuthTokenJob":
                return new RevokedAuthTokenService();
            case "NotificationUtil.NotificationJob":
                return new NotificationHelper.NotificationJob();
            case "ReminderService":
                return new ReminderService.ReminderJob();
            case "DelayedSyncJob":
                return new SyncService.DelayedSyncJob();
            case "StorageMigrationJob":
                return new StorageMigrationJob();
            // Both tags produce the same job class, so the tag itself is the only thing that tells
            // the two kinds apart.
            case "BackgroundTaskService_ALL":
            case "BackgroundTaskService_LOCAL":
                return new BackgroundTaskService();
            case "DesktopEducationCardFollowupJob":
                return new UpsellUtil.FollowupEmailJob();
            case "ENOperationJob":
                return new ENOperationService.ENOperationJob();
            // Returning null tells the library that this creator has no job for the tag.
            default:
                logger.info(TextHelpers.concatTwo("Couldn't create job for tag ", tag), null);
                return null;
        }
    }
}
