package com.obnevio.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.main.view.VoiceMainHeaderView;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "mine" screen, opened as the main header's avatar opens it: it shows the mine page. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void headerAvatarOpensTheMinePage() {
        AccountInfoPreferenceFragmentTest.signIn(4812);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceMainHeaderView header = new VoiceMainHeaderView(host);

        header.findViewById(R.id.header_view_avatar).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, next).setup().get();
        assertTrue(mine.getMainFragment() instanceof MineFragment);
        assertNotNull(mine.findViewById(R.id.mine_user_name));
    }
}
