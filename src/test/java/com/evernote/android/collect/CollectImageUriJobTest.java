package com.evernote.android.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.net.Uri;
import android.provider.MediaStore;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Set;

/** The media store's new pictures reach the collect job that the manifest declares, which queues them. */
@RunWith(RobolectricTestRunner.class)
public class CollectImageUriJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void agreedStart() {
        // The collect start of Evernote.initializeApp, which runs once the user has agreed to the
        // privacy terms: the collect manager, with the job manager and the collect jobs' creator.
        CollectManager.init(app);
    }

    /** The parameters the system hands the job when its content trigger fires. */
    private static JobParameters triggeredBy(Uri uri) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        JobParameters params = (JobParameters) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, JobParameters.class);
        ReflectionHelpers.setField(params, "mTriggeredContentUris", new Uri[] {uri});
        return params;
    }

    @Test
    public void newPictureIsQueuedForCollectingAndTheTriggerIsPlantedAgain() throws Exception {
        JobManager.instance().cancelAllForTag("CollectImagesJob");
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        scheduler.cancel(73901);
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");

        CollectImageUriJob job = Robolectric.buildService(CollectImageUriJob.class).create().get();
        assertFalse(job.onStartJob(triggeredBy(picture)));

        Set<JobRequest> collects = JobManager.instance().getAllJobRequestsForTag("CollectImagesJob");
        assertEquals(1, collects.size());
        JobRequest collect = collects.iterator().next();
        assertEquals(picture.toString(), collect.getExtras().getString("EXTRA_URIS", null));

        JobInfo again = scheduler.getPendingJob(73901);
        assertEquals(CollectImageUriJob.class.getName(), again.getService().getClassName());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, again.getTriggerContentUris()[0].getUri());
    }
}
