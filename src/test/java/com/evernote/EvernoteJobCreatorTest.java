/*
 * Checks that the app's job creator turns each tag listed in the table into a job of the class
 * expected for it. Both the ALL and the LOCAL task types' tags map to the same
 * BackgroundTaskService class. A tag the creator does not know gives null.
 */
package com.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evernote.android.job.JobCreator;
import com.evernote.billing.BillingHelper;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.UpsellUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's job creator, which Evernote.onCreate adds to the job manager (the jobs' own tests run through it). */
@RunWith(RobolectricTestRunner.class)
public class EvernoteJobCreatorTest {

    @Test
    public void eachTagThatTheProgramSchedulesGetsItsJob() {
        JobCreator creator = new EvernoteJobCreator();
        // Each row pairs a tag with the job class name expected for it; some tags are literals and
        // others are read from the job classes' own constants.
        String[][] tags = {
                {"BillingAlarmJob", BillingHelper.BillingAlarmJob.class.getName()},
                {"RevokedAuthTokenJob", RevokedAuthTokenService.class.getName()},
                {"ReminderService", ReminderService.ReminderJob.class.getName()},
                {SyncService.DelayedSyncJob.TAG, SyncService.DelayedSyncJob.class.getName()},
                {StorageMigrationJob.TAG, StorageMigrationJob.class.getName()},
                {BackgroundTaskService.TaskType.ALL.getJobTag(), BackgroundTaskService.class.getName()},
                {BackgroundTaskService.TaskType.LOCAL.getJobTag(), BackgroundTaskService.class.getName()},
                {UpsellUtil.FollowupEmailJob.TAG, UpsellUtil.FollowupEmailJob.class.getName()},
                {"ENOperationJob", ENOperationService.ENOperationJob.class.getName()},
        };
        for (String[] tag : tags) {
            // The tag is passed as the message, so a failure names it. A null job for a listed tag
            // fails here too, since getClass cannot be called on null.
            assertEquals(tag[0], tag[1], creator.create(tag[0]).getClass().getName());
        }
        // a tag that it doesn't know is left to the other creators (the collect jobs')
        assertNull(creator.create("CollectImagesJob"));
    }
}
