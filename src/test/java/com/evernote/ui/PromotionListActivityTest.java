/*
 * Checks that the promotion list, opened for a signed-in account, ends up showing its empty-state
 * tip and background, and that its back image finishes the activity. The empty state appears
 * asynchronously, so the test polls the main looper before asserting.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The promotion list, opened from the "mine" page's activities row. */
@RunWith(RobolectricTestRunner.class)
public class PromotionListActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void withNoPromotionFromTheServiceTheEmptyStateShowsAndBackCloses() throws Exception {
        // the account's service (localhost) answers nothing
        AccountInfoPreferenceFragmentTest.signIn(4124);
        // The intent carries no extras and is aimed at the Robolectric application context.
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), PromotionListActivity.class);
        PromotionListActivity screen = Robolectric.buildActivity(PromotionListActivity.class, intent).setup().get();

        View empty = screen.findViewById(R.id.no_promotion_tip);
        // Polls at most 1500 times with a 20 ms sleep each, about 30 seconds in all, and runs
        // queued main-looper tasks every round. It stops once the tip is visible, and the
        // assertion after it turns a timeout into a failure.
        for (int i = 0; i < 1500 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_promotion_background).getVisibility());

        screen.findViewById(R.id.promotion_image_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
