/*
 * Checks that creating the main-process content provider marks the current process as MAIN and
 * delivers the process-started broadcast to Receiver. Receiver logs each callback into the shared
 * CALLS list, and the tests compare that list against the expected order. startProcess sets up the
 * package manager so only Receiver resolves the broadcast, then creates the provider. A version
 * code stored in shared preferences decides whether a start counts as first or as an upgrade.
 * tearDown resets the current process and CALLS so each test starts clean.
 */
package com.evernote.android.arch.appstart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ProcessNameProviderTest.App.class)
public class ProcessNameProviderTest {

    /**
     * Static because the framework creates the Receiver instances, so the test can only read their
     * calls through shared state; it is cleared in tearDown.
     */
    static final List<String> CALLS = new ArrayList<>();

    public static class App extends Application implements AppStartComponent {
        @Override
        public AppProcess appProcess() {
            return AppProcess.MAIN;
        }

        @Override
        public VersionCodeProvider versionCodeProvider() {
            return new VersionCodeProvider(this, AppProcess.MAIN);
        }
    }

    public static class Receiver extends ProcessStartedReceiver {
        @Override
        public void onProcessStarted(Context context, AppProcess process) {
            CALLS.add("started " + process);
        }

        @Override
        public void onVersionUpgraded(Context context, AppProcess process, VersionCodeProvider provider) {
            // In the upgrade test this logs the previously stored 1600, not the current version.
            CALLS.add("upgraded from " + provider.getVersionCode());
        }

        @Override
        public void onFirstStart(Context context, AppProcess process, VersionCodeProvider provider) {
            CALLS.add("first start");
        }
    }

    @After
    public void tearDown() {
        // Without this reset the next test would start with MAIN already recorded as current.
        AppProcess.setCurrent(null);
        CALLS.clear();
    }

    private void startProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = Receiver.class.getName();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.exported = false;
        Intent intent = new Intent("com.obnevio.voicenote.action.PROCESS_STARTED").setPackage(app.getPackageName());
        // Only this test's receiver listens; the manifest's receivers are left out of the run.
        for (ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (declared.activityInfo.name.equals(Receiver.class.getName())) {
                continue;
            }
            // Other receivers still resolve the same action and would otherwise also react to the
            // broadcast.
            Shadows.shadowOf(app.getPackageManager()).clearIntentFilterForReceiver(
                    new ComponentName(declared.activityInfo.packageName, declared.activityInfo.name));
        }
        // Existing entries for this intent are removed first, so Receiver is registered exactly
        // once.
        Shadows.shadowOf(app.getPackageManager()).removeResolveInfosForIntent(intent, app.getPackageName());
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        // The assertions read CALLS right after this call, so the callbacks are expected to have
        // run by the time create returns.
        Robolectric.buildContentProvider(MainProcessNameProvider.class).create();
    }

    @Test
    public void firstStartOfTheMainProcessReachesTheReceivers() {
        startProcess();
        assertEquals(AppProcess.MAIN, AppProcess.getCurrent());
        assertEquals("[started MAIN, first start]", CALLS.toString());
    }

    @Test
    public void olderStoredVersionCountsAsAnUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the main-process preferences with 1600, so the next start is treated as an upgrade
        // from 1600 rather than a first start.
        app.getSharedPreferences("app_version_code_main", Context.MODE_PRIVATE).edit().putInt("PREF_VERSION_CODE", 1600).commit();
        startProcess();
        assertEquals("[started MAIN, upgraded from 1600]", CALLS.toString());
        // Simulates a second process start while keeping the preferences; only "started" is
        // expected, so the first start must have stored the new version.
        AppProcess.setCurrent(null);
        CALLS.clear();

        startProcess();
        assertEquals("[started MAIN]", CALLS.toString());
    }
}
