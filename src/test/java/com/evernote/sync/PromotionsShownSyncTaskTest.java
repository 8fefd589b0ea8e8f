/*
 * Checks that a failed attempt to mark promotions as shown is kept as a stored sync task and
 * retried after a restart. The Before step makes every promotions-shown request fail, and the
 * After step turns that off. The test triggers a failure and checks the task that storedTask reads
 * from the sync task preferences. It then clears the in-memory task list so that runTasks reloads
 * the task, and checks that a second try was recorded.
 */
package com.evernote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.evernote.AppPrefs;
import com.evernote.SyncTaskPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.promotion.PromotionManager;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Promotions that could not be marked shown are kept as a sync task, which the background task
 * service runs again after the app restarts, counting each try.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsShownSyncTaskTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
        // This failure switch is global, so After must clear it, or later tests would also fail to
        // mark promotions.
        AppPrefs.TestPrefs.alwaysFailPromotionsShown.setValue(true);
    }

    @After
    public void serverAnswersAgain() {
        AppPrefs.TestPrefs.alwaysFailPromotionsShown.setValue(false);
    }

    /** The one stored promotions task (the per-class counter left out). */
    private static JSONObject storedTask() throws Exception {
        SharedPreferences prefs = SyncTaskPrefs.getSyncTasksPrefs(RuntimeEnvironment.getApplication());
        // found stays null when no task is stored, so a caller then fails on the null rather than
        // on a missing field.
        JSONObject found = null;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only String values under keys made of the class name and an underscore are tasks.
            // The assert on found fails the test if a second such entry exists.
            if (entry.getKey().startsWith(PromotionsShownSyncTask.class.getName() + "_")
                    && entry.getValue() instanceof String) {
                assertEquals(null, found);
                found = new JSONObject((String) entry.getValue());
            }
        }
        return found;
    }

    @Test
    public void aFailedMarkIsRetriedFromTheStoredTaskAfterARestart() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4304);
        final CountDownLatch failed = new CountDownLatch(1);
        PromotionManager.PromotionListCallback callback = new PromotionManager.PromotionListCallback() {
            @Override
            public void onFailure() {
                failed.countDown();
            }

            @Override
            public void onSuccess(List<com.evernote.messages2.PromotionStatusEntry> list) {
            }
        };
        PromotionManager.promotionsShownAsync(account, Collections.singletonList("promo-a"), callback);
        // The call is asynchronous, so the test waits up to 30 seconds for onFailure before
        // reading what was stored.
        assertTrue(failed.await(30, TimeUnit.SECONDS));
        JSONObject stored = storedTask();
        assertEquals("promo-a", stored.getJSONArray("KEY_PROMOTION_IDS").getString(0));
        // A task written after the first failure starts at zero tries; the retry below must raise
        // the count to 1.
        assertEquals(0, stored.getInt("TIMES_TRIED"));

        // a new process has loaded no tasks yet: they come from the stored preferences
        Field pending = SyncTaskManager.class.getDeclaredField("pendingTasks");
        pending.setAccessible(true);
        // The field is static, so set takes null as its target. Clearing it makes runTasks load
        // its tasks from preferences, as a fresh process would.
        pending.set(null, null);
        Thread service = new Thread(SyncTaskManager::runTasks);
        service.start();
        // runTasks runs on its own thread, with up to 30 seconds to end. The request still fails,
        // so the task stays stored with a raised count.
        service.join(30000);

        stored = storedTask();
        assertEquals(1, stored.getInt("TIMES_TRIED"));
        assertEquals("promo-a", stored.getJSONArray("KEY_PROMOTION_IDS").getString(0));
        assertEquals(account.getUserId(), stored.getInt("KEY_USER_ID"));
    }
}
