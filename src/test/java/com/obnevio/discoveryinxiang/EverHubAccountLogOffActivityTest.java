/*
 * Signs in and builds the log-off activity from an intent made through Anko's createIntent. It
 * then checks the title text and that tapping the back icon finishes the screen.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log-off screen that the home page opens for an inactive account: it shows the hub title and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class EverHubAccountLogOffActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void showsTheHubTitleAndBackCloses() {
        AccountInfoPreferenceFragmentTest.signIn(4312);
        // An empty Pair array adds no extras, so the intent names only the target class.
        Intent start = AnkoInternals.createIntent(RuntimeEnvironment.getApplication(), EverHubAccountLogOffActivity.class, new Pair[0]);
        EverHubAccountLogOffActivity activity = Robolectric.buildActivity(EverHubAccountLogOffActivity.class, start).setup().get();

        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(activity.getString(R.string.ever_hub), title.getText().toString());

        activity.findViewById(R.id.iv_back).performClick();
        // isFinishing is read right after the click without idling, so the click has to call
        // finish directly.
        assertTrue(activity.isFinishing());
    }
}
