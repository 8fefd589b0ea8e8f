/*
 * Tests the app's global service locator, whose current instance lives in a static AtomicReference
 * field named INSTANCE. Setup reaches that reference by reflection and remembers the installed
 * locator, and teardown puts it back. This lets the test clear and replace the globals without
 * leaking them into other tests. The one test calls AppLocator.set on one thread and
 * AppLocator.get on another, using latches to keep the new locator's init running while get is
 * called.
 */
package com.evernote.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.evernote.ServiceBinder;
import com.evernote.android.arch.common.visibility.ActivityHolder;
import com.evernote.android.collect.availability.CollectPolicy;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.SyncScheduler;
import com.evernote.client.abtest.ExperimentManager;
import com.evernote.core.process.AppProcess;
import com.evernote.provider.SdCardManager;
import com.evernote.settings.WorkspaceFlagSet;
import com.evernote.util.condition.HttpService;
import com.obnevio.clipper.ClipTaskController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppLocatorTest {

    /**
     * The static reference itself, held so the test can empty it and teardown can restore it.
     */
    private AtomicReference<AppLocator> installed;
    /**
     * The locator installed before the test. Locator forwards to it, and teardown reinstalls it.
     */
    private AppLocator before;

    @Before
    @SuppressWarnings("unchecked")
    public void keepTheAppsGlobals() throws Exception {
        Field field = AppLocator.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        installed = (AtomicReference<AppLocator>) field.get(null);
        before = AppLocator.get();
    }

    @After
    public void putTheAppsGlobalsBack() {
        installed.set(before);
    }

    @Test
    public void getOnAnotherThreadWaitsUntilTheGlobalsBeingSetAreInitialised() throws Exception {
        CountDownLatch initStarted = new CountDownLatch(1);
        CountDownLatch finishInit = new CountDownLatch(1);
        AtomicBoolean initDone = new AtomicBoolean();
        // Its init signals that it has begun, then waits for the test's release before marking
        // itself done. This keeps set in progress for as long as the test needs.
        AppLocator globals = new Locator() {
            @Override
            public void init() {
                initStarted.countDown();
                try {
                    finishInit.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                initDone.set(true);
            }
        };
        // Emptied so that the set below installs into an empty reference. Teardown restores the
        // earlier locator.
        installed.set(null);
        Thread setter = new Thread(() -> AppLocator.set(globals));
        setter.start();
        // Waits until the setter thread is inside init before the reader starts.
        initStarted.await();

        AtomicReference<AppLocator> got = new AtomicReference<>();
        AtomicBoolean initDoneWhenGot = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            got.set(AppLocator.get());
            initDoneWhenGot.set(initDone.get());
        });
        reader.start();
        // init goes on once the reader has its answer or waits for the lock
        while (reader.getState() != Thread.State.BLOCKED && reader.getState() != Thread.State.TERMINATED) {
            Thread.yield();
        }
        finishInit.countDown();
        reader.join();
        setter.join();

        // Both checks must hold: get waited for init to finish, and it then returned the new
        // locator.
        assertTrue(initDoneWhenGot.get());
        assertSame(globals, got.get());
    }

    /** Globals that hand out the app's own, so that the app's other threads go on working while they are installed. */
    private abstract class Locator extends AppLocator {
        /**
         * As an inner class, each override reads before when it is called. So before must already
         * be set by setup by the time globals is installed.
         */
        @Override public ENPurchaseServiceClient locateENPurchaseServiceClient() { return before.locateENPurchaseServiceClient(); }
        @Override public com.google.android.gms.analytics.GoogleAnalytics locateGoogleAnalytics(Context context) { return before.locateGoogleAnalytics(context); }
        @Override public HttpService locateHttpClient() { return before.locateHttpClient(); }
        @Override public SharedPreferences locatePreferences() { return before.locatePreferences(); }
        @Override public ReleaseProperties locateReleaseProperties() { return before.locateReleaseProperties(); }
        @Override public SdCardManager locateSDCardManager(Context context) { return before.locateSDCardManager(context); }
        @Override public ServiceBinder locateServiceBinder() { return before.locateServiceBinder(); }
        @Override public SharedPreferences locateTestPreferences() { return before.locateTestPreferences(); }
        @Override public com.android.vending.billing.IInAppBillingService locateGoogleInAppBillingService(IBinder service) { return before.locateGoogleInAppBillingService(service); }
        @Override public WorkspaceFlagSet locatePreferencesHelper() { return before.locatePreferencesHelper(); }
        @Override public ClipTaskController locateWebClipController() { return before.locateWebClipController(); }
        @Override public SyncScheduler locateForegroundSyncManager() { return before.locateForegroundSyncManager(); }
        @Override public ExperimentManager locateSplitTesting() { return before.locateSplitTesting(); }
        @Override public CollectPolicy locateCollectAvailableHelper() { return before.locateCollectAvailableHelper(); }
        @Override public ActivityHolder locateVisibilityTracker() { return before.locateVisibilityTracker(); }
        @Override public AppProcess locateEvernoteProcess() { return before.locateEvernoteProcess(); }
    }
}
