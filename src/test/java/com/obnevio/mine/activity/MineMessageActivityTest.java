package com.obnevio.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.websocket.store.WebSocketStore;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message center that the mine page's message row opens: it lists the messages the web socket stored. */
@RunWith(RobolectricTestRunner.class)
public class MineMessageActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theMessageRowOpensTheCenterWithTheStoredMessage() throws InterruptedException {
        AccountInfoPreferenceFragmentTest.signIn(4813);
        WebSocketReceiveBean bean = new WebSocketReceiveBean();
        bean.id = "m-4813";
        bean.type = "1";
        bean.data = new WebSocketReceiveBean.Data();
        bean.data.title = "Shared with you";
        bean.data.content = "Trip plan";
        bean.data.time = String.valueOf(System.currentTimeMillis());
        WebSocketStore.INSTANCE.saveMessage(bean);
        // the store saves, counts and loads on its own threads and answers on the main thread
        assertEquals(1, awaitUnread(1));

        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.mine_msg_container).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(MineMessageActivity.class.getName(), next.getComponent().getClassName());

        MineMessageActivity center = Robolectric.buildActivity(MineMessageActivity.class, next).setup().get();
        ListView list = center.findViewById(R.id.mine_message_list);
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shared with you\nTrip plan", list.getAdapter().getItem(0));
        // opening the center marks the messages read, which clears the unread badge
        assertEquals(0, awaitUnread(0));
    }

    /** Counts the unread messages until the count is the expected one (or 30 seconds passed); the last count. */
    private static int awaitUnread(int expected) throws InterruptedException {
        final int[] count = {-1};
        for (int i = 0; i < 600 && count[0] != expected; i++) {
            WebSocketStore.INSTANCE.countUnread(new WebSocketStore.CountCallback() {
                @Override
                public void onCount(int unread) {
                    count[0] = unread;
                }
            });
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count[0];
    }
}
